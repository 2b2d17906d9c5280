/*
 * Serializable pair of push switches for group chat and kid chat, both starting at 1.
 */
package com.lannerio.android.bean;

public class Setting extends BaseData {
	private static final long serialVersionUID = 1L;

	public int group_chat_push_sw = 1;
	public int kid_chat_push_sw = 1;
}
