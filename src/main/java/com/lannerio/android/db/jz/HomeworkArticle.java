/*
 * Holds one article of a homework as a serializable value object whose fields are read and written
 * by HomeworkArticleDao. cp_esr_homework_id links it to its Homework; Homework.resetHomeworkId
 * sets it, and HomeworkArticleDbUtils.queryHomeworkArticleByHomeworkId selects by it. Fields start
 * at 0 or an empty string, except audio_url, which stays null until set.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

public class HomeworkArticle implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Long cp_esr_homework_article_id = 0L; // 作业文章 id
	public String title = ""; // 作业文章标题
	public String text = ""; // 文章内容
	public String audio_url; // 作业文章音频URL
	public Integer updated_at = 0; // 更新时间
	/**
	 * Starts at 0 and keeps whatever value it arrived with until the owning Homework copies its
	 * own id here.
	 */
	public Long cp_esr_homework_id = 0L; // Homework ID

	public HomeworkArticle() {
	}


	public HomeworkArticle(Long cp_esr_homework_article_id) {
		this.cp_esr_homework_article_id = cp_esr_homework_article_id;
	}


	/**
	 * Parameters follow the field order; any positional caller must keep the two Long ids in this
	 * order, since swapping them still compiles.
	 */
	public HomeworkArticle(Long cp_esr_homework_article_id, String title,
			String text, String audio_url, Integer updated_at,
			Long cp_esr_homework_id) {
		this.cp_esr_homework_article_id = cp_esr_homework_article_id;
		this.title = title;
		this.text = text;
		this.audio_url = audio_url;
		this.updated_at = updated_at;
		this.cp_esr_homework_id = cp_esr_homework_id;
	}


	public Long getCp_esr_homework_article_id() {
		return cp_esr_homework_article_id;
	}


	public void setCp_esr_homework_article_id(Long cp_esr_homework_article_id) {
		this.cp_esr_homework_article_id = cp_esr_homework_article_id;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public String getAudio_url() {
		return audio_url;
	}


	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}


	public Integer getUpdated_at() {
		return updated_at;
	}


	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}


	public Long getCp_esr_homework_id() {
		return cp_esr_homework_id;
	}


	public void setCp_esr_homework_id(Long cp_esr_homework_id) {
		this.cp_esr_homework_id = cp_esr_homework_id;
	}

}
