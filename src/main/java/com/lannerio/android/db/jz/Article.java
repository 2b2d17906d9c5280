/*
 * Holds one article of an issue as a serializable value object whose fields are read and written
 * by ArticleDao. cp_issue_id ties the article to its Issue: Issue.resetIssueId fills it in, and
 * ArticleDbUtils.queryArticleByIssueId selects by it. Fields start at 0 or an empty string, except
 * url, which stays null until set. The full constructor overwrites every field, nulls included.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

public class Article implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This field is public and also reached through its getter and setter; both paths touch the
	 * same value.
	 */
	public Long cp_issue_article_id = 0L; // 周刊文章 id
	public String title = "";// 文章标题
	public  String url ; // 文章 URL
	public Integer reads = 0;// 阅读数量
	public Integer updated_at = 0;// 更新时间
	public String title_image_url = "";// 周刊顶部图片
	public String author = "";// 作者姓名
	public Long cp_issue_id = 0L;// Issue ID
	/**
	 * Unlike the other fields, the image size fields are private, so only the constructor and
	 * accessors reach them.
	 */
	private Integer image_w = 0; // 图片宽度
	private Integer image_h = 0; // 图片高度

	public Article() {
	}

	public Article(Long cp_issue_article_id) {
		this.cp_issue_article_id = cp_issue_article_id;
	}

	/**
	 * Callers passing values by position depend on this parameter order; reordering it would
	 * silently swap values of the same type, such as the two Integer image sizes.
	 */
	public Article(Long cp_issue_article_id, String title, String url,
			Integer reads, Integer updated_at, String title_image_url,
			String author, Long cp_issue_id, Integer image_w, Integer image_h) {
		this.cp_issue_article_id = cp_issue_article_id;
		this.title = title;
		this.url = url;
		this.reads = reads;
		this.updated_at = updated_at;
		this.title_image_url = title_image_url;
		this.author = author;
		this.cp_issue_id = cp_issue_id;
		this.image_w = image_w;
		this.image_h = image_h;
	}

	public Long getCp_issue_article_id() {
		return cp_issue_article_id;
	}

	public void setCp_issue_article_id(Long cp_issue_article_id) {
		this.cp_issue_article_id = cp_issue_article_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getReads() {
		return reads;
	}

	public void setReads(Integer reads) {
		this.reads = reads;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public String getTitle_image_url() {
		return title_image_url;
	}

	public void setTitle_image_url(String title_image_url) {
		this.title_image_url = title_image_url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Long getCp_issue_id() {
		return cp_issue_id;
	}

	public void setCp_issue_id(Long cp_issue_id) {
		this.cp_issue_id = cp_issue_id;
	}

	public Integer getImage_w() {
		return image_w;
	}

	public void setImage_w(Integer image_w) {
		this.image_w = image_w;
	}

	public Integer getImage_h() {
		return image_h;
	}

	public void setImage_h(Integer image_h) {
		this.image_h = image_h;
	}

}
