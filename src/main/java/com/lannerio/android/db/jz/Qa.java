/*
 * Holds one post record, with title, text, author and counter fields, as a serializable entity. id
 * and qa_post_id are separate fields. Equality and hashing look only at qa_post_id, so two objects
 * for the same post compare equal whatever their id or type. type records which list the row
 * belongs to, with TYPE_MY and TYPE_NEWEST as the values defined here; QaDbUtils sets this field
 * and filters on it.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

public class Qa  implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String TYPE_MY = "type_my";
	public static final String TYPE_NEWEST = "type_newest";
	public Long id;
	public Long qa_post_id = 0L;
	public String title = "";
	public String text = "";
	public String birth = "";
	public String gender = "";
	public Integer updated_at = 0;
	public String post_by = "";
	public String avatar_url = "";
	public String counter = "";
	/**
	 * Has no default, unlike the other strings; QaDbUtils.insertQa sets it before each write.
	 */
	public String type;
	/**
	 * Private with accessors, unlike the public fields above; apart from the setter, only the full
	 * constructor assigns it.
	 */
	private Integer post_by_id;

	public Integer getPost_by_id() {
		return post_by_id;
	}

	public void setPost_by_id(Integer post_by_id) {
		this.post_by_id = post_by_id;
	}

	public Qa() {
	}

    public Qa(Long id) {
        this.id = id;
    }

    public Qa(Long id, Long qa_post_id, String title, String text, String birth, String gender, Integer updated_at, String post_by, String avatar_url, String counter, String type, Integer post_by_id) {
        this.id = id;
        this.qa_post_id = qa_post_id;
        this.title = title;
        this.text = text;
        this.birth = birth;
        this.gender = gender;
        this.updated_at = updated_at;
        this.post_by = post_by;
        this.avatar_url = avatar_url;
        this.counter = counter;
        this.type = type;
        this.post_by_id = post_by_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQa_post_id() {
        return qa_post_id;
    }

    public void setQa_post_id(Long qa_post_id) {
        this.qa_post_id = qa_post_id;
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

    public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Integer getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Integer updated_at) {
        this.updated_at = updated_at;
    }

    public String getPost_by() {
        return post_by;
    }

    public void setPost_by(String post_by) {
        this.post_by = post_by;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
	@Override
	public int hashCode() {
		// must agree with equals, which compares qa_post_id
		return qa_post_id == null ? 0 : qa_post_id.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Qa other = (Qa) obj;
		if (qa_post_id == null) {
			if (other.qa_post_id != null)
				return false;
		} else if (!qa_post_id.equals(other.qa_post_id))
			return false;
		
		return true;
	}
}
