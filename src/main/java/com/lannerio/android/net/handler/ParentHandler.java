/*
 * Gson target for a response whose data is a single Parent object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.Parent;

public class ParentHandler extends JsonHandler{
    
	private static final long serialVersionUID = 7654273804019490300L;
	public Parent data;
}
