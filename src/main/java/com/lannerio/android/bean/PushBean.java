/*
 * Serializable push payload of alert, badge, sound, content_avaliable and category strings, plus a
 * nested PushCustomUrl holding a uri.
 */
package com.lannerio.android.bean;

public class PushBean extends BaseData {
	private static final long serialVersionUID = 1L;
	public String alert;
	public String badge;
	public String sound;
	public String content_avaliable;
	public String category;
	public PushCustomUrl custom;

}
