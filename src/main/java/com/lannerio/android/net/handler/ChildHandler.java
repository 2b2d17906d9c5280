/*
 * Gson target for a response whose data is a single Children object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.Children;

public class  ChildHandler extends JsonHandler{
    
	private static final long serialVersionUID = 7654273804019490300L;
	public Children data;
}
