/*
 * Gson target for a response whose data is a list of Children entries.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.Children;

import java.util.List;

public class ChildrenHandler extends JsonHandler{
    
	private static final long serialVersionUID = 3792610475593108453L;
	public List<Children> data;
}
