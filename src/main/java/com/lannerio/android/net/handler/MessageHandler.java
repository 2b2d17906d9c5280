/*
 * Gson target for the chat_groups/chats response, with GroupsChat rows that are stored in batch.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.GroupsChat;

import java.util.List;

public class MessageHandler  extends JsonHandler{
    
	private static final long serialVersionUID = 4268071501060539785L;
	public List<GroupsChat> data;
}
