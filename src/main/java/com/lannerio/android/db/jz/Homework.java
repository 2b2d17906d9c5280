/*
 * Holds one homework as a serializable value object, with data carrying its HomeworkArticle list.
 * Identity is cp_esr_homework_id alone, because equals and hashCode look only at it, so
 * collections treat two homeworks with the same id as one. resetHomeworkId pushes that id onto
 * each article; HomeworkDbUtils calls it before saving so the articles can later be loaded back by
 * homework id.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;
import java.util.List;

public class Homework implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cover_url = ""; // 作业背景封面URL
	public String category = ""; // 作业类型
	public Long cp_esr_homework_id = 0L; // 作业 id
	public String title = ""; // 作业的标题
	public Integer online = 0; // 是否为线上课程
	public Integer free = 0; // 是否为免费课程
	public Integer price_level = 0; // 课程的价格等级
	public Integer suitable_age_min = 0;// 适合的最小年龄
	public Integer suitable_age_max = 0; // 适合的最大年龄
	private Integer image_w = 0; // 封面宽度
	private Integer image_h = 0; // 封面高度
	public Integer attendences = 0;// 参加的人数
	public Integer draft = 0;// 是否草稿
	public Integer updated_at = 0;// 更新时间
	public String author = "";// 作者姓名
	/**
	 * This field is not a parameter of any constructor, so it stays null until a caller or
	 * HomeworkDbUtils fills it.
	 */
	public List<HomeworkArticle> data ; // 作业文章

	public Homework() {
	}

	public Homework(Long cp_esr_homework_id) {
		this.cp_esr_homework_id = cp_esr_homework_id;
	}

	/**
	 * Parameter order differs from the field declaration order (category, updated_at and cover_url
	 * come late), so callers passing values by position must follow this signature, not the field
	 * list.
	 */
	public Homework(Long cp_esr_homework_id, String title, Integer online,
			Integer free, Integer price_level, Integer suitable_age_min,
			Integer suitable_age_max, Integer image_w, Integer image_h,
			Integer attendences, Integer draft, String category,
			Integer updated_at, String cover_url, String author) {
		this.cp_esr_homework_id = cp_esr_homework_id;
		this.title = title;
		this.online = online;
		this.free = free;
		this.price_level = price_level;
		this.suitable_age_min = suitable_age_min;
		this.suitable_age_max = suitable_age_max;
		this.image_w = image_w;
		this.image_h = image_h;
		this.attendences = attendences;
		this.draft = draft;
		this.category = category;
		this.updated_at = updated_at;
		this.cover_url = cover_url;
		this.author = author;
	}

	public Long getCp_esr_homework_id() {
		return cp_esr_homework_id;
	}

	public void setCp_esr_homework_id(Long cp_esr_homework_id) {
		this.cp_esr_homework_id = cp_esr_homework_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	public Integer getFree() {
		return free;
	}

	public void setFree(Integer free) {
		this.free = free;
	}

	public Integer getPrice_level() {
		return price_level;
	}

	public void setPrice_level(Integer price_level) {
		this.price_level = price_level;
	}

	public Integer getSuitable_age_min() {
		return suitable_age_min;
	}

	public void setSuitable_age_min(Integer suitable_age_min) {
		this.suitable_age_min = suitable_age_min;
	}

	public Integer getSuitable_age_max() {
		return suitable_age_max;
	}

	public void setSuitable_age_max(Integer suitable_age_max) {
		this.suitable_age_max = suitable_age_max;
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

	public Integer getAttendences() {
		return attendences;
	}

	public void setAttendences(Integer attendences) {
		this.attendences = attendences;
	}

	public Integer getDraft() {
		return draft;
	}

	public void setDraft(Integer draft) {
		this.draft = draft;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
    public int hashCode() {
        // Narrows the id to an int; ids beyond the int range wrap around, but equal homeworks
        // still get equal hash codes.
        return getCp_esr_homework_id().intValue();
    }

    @Override
    public boolean equals(Object obj) {
        // Starts as true so that an object compared with itself is equal without further checks.
        boolean result = true;

        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                final Homework other = (Homework) obj;
                // Two homeworks whose ids are both null count as equal.
                if (cp_esr_homework_id == null) {
                    if (other.cp_esr_homework_id != null) {
                        result = false;
                    }
                } else if (!cp_esr_homework_id.equals(other.cp_esr_homework_id)) {
                    result =false;
                }
            }
        }
        return result;
    }

    public void resetHomeworkId(){
    	// Null or empty data is left alone; each article is changed in place, so the caller's list
    	// objects see the new id.
    	if(data != null && data.size() > 0){
    		for(HomeworkArticle mHomeworkArticle: data){
    			mHomeworkArticle.setCp_esr_homework_id(cp_esr_homework_id);
    		}
    	}
    }
}
