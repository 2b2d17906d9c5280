/*
 * Gson target for a response whose data is one Qa.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Qa;

public class PostQaHandler  extends JsonHandler{

	private static final long serialVersionUID = -8592958874619041438L;
	public Qa data;
}
