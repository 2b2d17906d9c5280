/*
 * Carries a single url string, read through getUrl.
 */
package com.lannerio.android.bean;

/**
 * 头像上传后返回的地址
 */
public class UploadAvatar extends BaseData {
	private static final long serialVersionUID = 1L;
	public String url;

	public String getUrl() {
		return url;
	}
}
