/*
 * Holds one issue as a serializable value object, with data carrying its articles. resetIssueId
 * copies cp_issue_id onto each article so they can be stored and later found by issue id. Two
 * issues are equal when both ids are non-null and have the same long value, and the hash code is
 * that id narrowed to an int.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;
import java.util.List;

public class Issue implements Serializable {
	private static final long serialVersionUID = 1L;

	public Long cp_issue_id = 0L;
	public Integer draft = 0;
	public Integer free = 0;
	public Integer price_level = 0;
	public Integer online = 0;
	public Integer updated_at = 0;
	/**
	 * This field is not a parameter of any constructor, so every constructor leaves it null and
	 * callers must fill it.
	 */
	public List<Article> data;

	public Issue() {
	}

	public Issue(Long cp_issue_id) {
		this.cp_issue_id = cp_issue_id;
	}

	public Issue(Long cp_issue_id, Integer draft, Integer free,
			Integer price_level, Integer online, Integer updated_at) {
		this.cp_issue_id = cp_issue_id;
		this.draft = draft;
		this.free = free;
		this.price_level = price_level;
		this.online = online;
		this.updated_at = updated_at;
	}

	public Long getCp_issue_id() {
		return cp_issue_id;
	}

	public void setCp_issue_id(Long cp_issue_id) {
		this.cp_issue_id = cp_issue_id;
	}

	public Integer getDraft() {
		return draft;
	}

	public void setDraft(Integer draft) {
		this.draft = draft;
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

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	@Override
	public boolean equals(Object object) {

		boolean result = false;

		// Unlike Homework.equals, two issues with null ids are never equal unless they are the
		// same object, and instanceof lets subclass instances match.
		if (object != null) {

			if (object == this) {
				result = true;
			} else if (object instanceof Issue) {

				Issue issue = (Issue) object;

				if (issue.getCp_issue_id() != null
						&& this.getCp_issue_id() != null) {

					if (issue.getCp_issue_id().longValue() == this
							.getCp_issue_id().longValue()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since equal issues share an id; ids that differ only above the
		// low 32 bits get the same hash code, which is allowed.
		return this.getCp_issue_id().intValue();
	}

	public void resetIssueId() {
		if (data != null && data.size() > 0) {
			for (Article article : data) {
				article.setCp_issue_id(cp_issue_id);
			}
		}
	}
}
