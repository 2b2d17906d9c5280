/*
 * Gson target for the messages response, with a list of Notice rows in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Notice;

import java.util.List;

public class NotifyHandler extends JsonHandler {
	private static final long serialVersionUID = -8592958874619041438L;
	public List<Notice> data;
}
