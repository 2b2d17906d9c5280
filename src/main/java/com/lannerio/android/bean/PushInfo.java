/*
 * Serializable push bean carrying group chat messages as an ArrayList of GroupsChat. The list is
 * reachable both as a public field and through a getter and setter that read and assign that same
 * reference.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.common.GroupsChat;

import java.util.ArrayList;

/**
 * Push 群聊消息 bean
 *
 */
public class PushInfo extends BaseData {

	private static final long serialVersionUID = 1L;
	
    public ArrayList<GroupsChat> group_chat;

	public ArrayList<GroupsChat> getGroup_chat() {
		return group_chat;
	}

	public void setGroup_chat(ArrayList<GroupsChat> group_chat) {
		this.group_chat = group_chat;
	}
	
    

	
	
}
