/*
 * Gson target for a response whose data is a single School object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.School;

public class JoinSchoolHandler  extends JsonHandler{

	private static final long serialVersionUID = -8592958874619041438L;
	public School data;
}
