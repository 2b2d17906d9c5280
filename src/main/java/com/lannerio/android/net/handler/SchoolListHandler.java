/*
 * Response wrapper extending JsonHandler whose data field holds a list of School records.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.School;

import java.util.List;

public class SchoolListHandler extends JsonHandler {

	private static final long serialVersionUID = 3792610475593108453L;
	public List<School>  data;

}
