/*
 * Holds one notice as a serializable value object whose identity is the message id alone. equals
 * and hashCode look only at that id, so sets and maps treat two instances with the same id as one
 * notice whatever their titles or counts. Numeric fields start at 0 instead of null, and NoticeDao
 * loads rows through the full constructor.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * 通知。g_message_id 是服务器的通知 id，也是表的主键。image_url 为 "true" 时表示没有图片。
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0 rather than null, so an instance built with the no-argument constructor already
	 * carries key 0 when it is inserted.
	 */
	private Long g_message_id = 0L;
	private String title;
	private String summary;
	private String url;// 详情页
	private String image_url;
	private Integer image_w = 0;
	private Integer image_h = 0;
	private Integer read = 0;
	private Integer unread = 0;
	private Integer discussions = 0;
	private Integer publish_time = 0;// 秒

	public Notice() {
	}

	public Notice(Long g_message_id) {
		this.g_message_id = g_message_id;
	}

	public Notice(Long g_message_id, String title, String summary,
			String url, String image_url, Integer image_w, Integer image_h,
			Integer read, Integer unread, Integer discussions,
			Integer publish_time) {
		this.g_message_id = g_message_id;
		this.title = title;
		this.summary = summary;
		this.url = url;
		this.image_url = image_url;
		this.image_w = image_w;
		this.image_h = image_h;
		this.read = read;
		this.unread = unread;
		this.discussions = discussions;
		this.publish_time = publish_time;
	}

	public Long getG_message_id() {
		return g_message_id;
	}

	public void setG_message_id(Long g_message_id) {
		this.g_message_id = g_message_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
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

	public Integer getRead() {
		return read;
	}

	public void setRead(Integer read) {
		this.read = read;
	}

	public Integer getUnread() {
		return unread;
	}

	public void setUnread(Integer unread) {
		this.unread = unread;
	}

	public Integer getDiscussions() {
		return discussions;
	}

	public void setDiscussions(Integer discussions) {
		this.discussions = discussions;
	}

	public Integer getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(Integer publish_time) {
		this.publish_time = publish_time;
	}

	/**
	 * 同一个 g_message_id 即为同一条通知
	 */
	@Override
	public boolean equals(Object o) {
		// Only another Notice can be equal; any other type, or null, falls through to false.
		if (o != null && o instanceof Notice) {
			Notice notice = (Notice) o;
			// Equality needs both ids to be non-null; if either is null the result is false, even
			// when an instance is compared with itself.
			if (notice.g_message_id != null && g_message_id != null) {
				// Compares primitive values because == on two Long objects tests identity, which
				// fails for equal ids outside the small cached range.
				return notice.g_message_id.longValue() == g_message_id.longValue();
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal non-null ids give equal hashes, and a null id hashes to 0.
		return g_message_id == null ? 0 : g_message_id.hashCode();
	}

}
