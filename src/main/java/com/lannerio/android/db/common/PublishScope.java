/*
 * A serializable bean holding one publish scope, made of a local id, a display title and a scope
 * value; it has no logic beyond its constructors and accessors, and PublishScopeDao maps it to a
 * table.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * 相册的发布范围（profile/publish_scope）。title 用于显示，scope 随上传发送。
 */
public class PublishScope implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;// 本地
	private String title;
	private String scope;

	public PublishScope() {
	}

	public PublishScope(Long id) {
		this.id = id;
	}

	public PublishScope(Long id, String title, String scope) {
		this.id = id;
		this.title = title;
		this.scope = scope;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

}
