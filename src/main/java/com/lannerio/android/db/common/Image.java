/*
 * Holds one IMAGE row as a Serializable object, plus a filelength field that ImageDao neither
 * binds nor reads, so it exists only in memory and in serialized copies.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * 图片消息的图片，按 g_chat_id + local_id 与 GroupsChat 对应。localpath、local_thumb_path 是本机文件。
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 上传时的文件长度，不是表中的列
	 */
	public Long filelength = 0L;
	/**
	 * Null until inserted; ImageDao.updateKeyAfterInsert then sets it to the SQLite row id.
	 */
	private Long id;// 本地
	/**
	 * These 0 defaults hold only for the no-argument and id-only constructors; the full
	 * constructor stores what it is given, including null for a NULL column.
	 */
	private Integer g_chat_id = 0;
	private Integer local_id = 0;
	private String url;
	private String thumb_url;
	private String localpath;
	private String local_thumb_path;
	private Integer width = 0;
	private Integer height = 0;

	public Image() {
	}

	public Image(Long id) {
		this.id = id;
	}

	/**
	 * Parameter order matches ImageDao's column order, which readEntity relies on when it calls
	 * this constructor.
	 */
	public Image(Long id, Integer g_chat_id, Integer local_id, String url,
			String thumb_url, String localpath, String local_thumb_path,
			Integer width, Integer height) {
		this.id = id;
		this.g_chat_id = g_chat_id;
		this.local_id = local_id;
		this.url = url;
		this.thumb_url = thumb_url;
		this.localpath = localpath;
		this.local_thumb_path = local_thumb_path;
		this.width = width;
		this.height = height;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getG_chat_id() {
		return g_chat_id;
	}

	public void setG_chat_id(Integer g_chat_id) {
		this.g_chat_id = g_chat_id;
	}

	public Integer getLocal_id() {
		return local_id;
	}

	public void setLocal_id(Integer local_id) {
		this.local_id = local_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getLocal_thumb_path() {
		return local_thumb_path;
	}

	public void setLocal_thumb_path(String local_thumb_path) {
		this.local_thumb_path = local_thumb_path;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

}
