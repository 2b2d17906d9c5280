/*
 * Gson target for a response whose data is a single FilterKey object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.FilterKey;

public class FilterKeyHandler  extends JsonHandler{
    
	private static final long serialVersionUID = -8592958874619041438L;
	public FilterKey data;
}
