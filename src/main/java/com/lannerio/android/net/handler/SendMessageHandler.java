/*
 * Response wrapper extending JsonHandler whose data field holds one GroupsChat entry.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.GroupsChat;

public class SendMessageHandler extends JsonHandler {

	private static final long serialVersionUID = 1948137307785108971L;
	
	public GroupsChat data;

}
