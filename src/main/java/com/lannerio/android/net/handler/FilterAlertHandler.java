/*
 * Gson target for a response whose data is a single FilterAlertInfo object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.FilterAlertInfo;

public class FilterAlertHandler  extends JsonHandler{
    
	private static final long serialVersionUID = -8592958874619041438L;
	public FilterAlertInfo data;
}
