/*
 * Serializable notice of a url, a filename and a string message id; it carries no inherited id.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

public class UpdateNoticeInfo implements Serializable {
	private static final long serialVersionUID = -2608178589051566251L;

	public String url;
	public String g_message_id;
	public String filename;
}
