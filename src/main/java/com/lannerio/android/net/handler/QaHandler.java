/*
 * Gson target for the qa/search response, a list of Qa in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Qa;

import java.util.List;

public class QaHandler extends JsonHandler{

	private static final long serialVersionUID = -8592958874619041438L;
	public List<Qa> data;
}
