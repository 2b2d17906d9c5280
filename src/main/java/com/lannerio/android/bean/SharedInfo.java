/*
 * Serializable share payload with share_id, title, summary, a preview image URL and a content URL.
 * sharedType starts as SHARE_TYPE_ALBUM (1); the other constant is SHARE_TYPE_VIDEO (2). share_id
 * also has a getter and setter.
 */
package com.lannerio.android.bean;

public class SharedInfo extends BaseData {
	private static final long serialVersionUID = 1L;

	public static final int SHARE_TYPE_ALBUM = 1;
	public static final int SHARE_TYPE_VIDEO = 2;
	
	public String share_id;
	public String title;
	public String summary;
	public int sharedType = SHARE_TYPE_ALBUM;
	public String previewImgUrl;
	public String contentUrl;

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
	

}
