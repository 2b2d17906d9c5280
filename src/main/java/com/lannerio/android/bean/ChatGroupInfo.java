/*
 * Serializable chat group record; title, group_info and avatar_url start as empty strings and
 * class_id as -1, so a new instance has no null strings.
 */
package com.lannerio.android.bean;

/**
 * 聊天组对象
 *
 */
public class ChatGroupInfo extends BaseData {

	private static final long serialVersionUID = 7820930858887236644L;

	public int p2p = 1;
	public int class_id = -1;
	public int disabled;
	public int removed;

	public String title = "";
	public String group_info = "";
	public String avatar_url = "";
	



}
