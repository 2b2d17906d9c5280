/*
 * Response wrapper extending JsonHandler whose data is a plain list of strings.
 */
package com.lannerio.android.net.handler;

import java.util.List;

public class SocketChatHandler extends JsonHandler {

	private static final long serialVersionUID = -8592958874619041438L;
	public List<String> data;

}
