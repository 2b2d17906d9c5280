/*
 * Holds one comment's author, text, time and attached photo or video in public fields, each with a
 * matching read-only getter. Nothing here writes the fields, so whoever sets created_at must keep
 * flag in step with its unit.
 */
package com.lannerio.android.bean;

/**
 * 一条评论。created_at 为秒，flag 为 true 时已是毫秒。comment_type 为 photo 或 video。
 */
public class CommentItem extends BaseData {
	private static final long serialVersionUID = 1L;
	public int discussion_id;
	public String name;
	public String avatar;
	public String text;
	public long created_at;
	public boolean flag;
	public String comment_type;
	public String photo;
	public String video;
	public String video_url;

	public int getDiscussion_id() {
		return discussion_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getText() {
		return text;
	}

	public long getCreated_at() {
		return created_at;
	}

	public boolean isFlag() {
		return flag;
	}

	public String getComment_type() {
		return comment_type;
	}

	public String getPhoto() {
		return photo;
	}

	public String getVideo() {
		return video;
	}

	public String getVideo_url() {
		return video_url;
	}
}
