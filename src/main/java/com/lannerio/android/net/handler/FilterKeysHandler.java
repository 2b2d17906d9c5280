/*
 * Gson target for a response whose data is a list of FilterKey entries.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.FilterKey;

import java.util.List;

public class FilterKeysHandler  extends JsonHandler{
    
	private static final long serialVersionUID = -8592958874619041438L;
	public List<FilterKey> data;
}
