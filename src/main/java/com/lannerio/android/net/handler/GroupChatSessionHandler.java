/*
 * Gson target for the chat_groups response, with a GroupData object in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.GroupData;

public class GroupChatSessionHandler  extends JsonHandler{
    
	private static final long serialVersionUID = -8592958874619041438L;
	public GroupData data;
}
