/*
 * Gson target for a response whose data is a list of PublishScope rows, plus the inherited code.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.PublishScope;

import java.util.List;

public class PublishScopeHandler  extends JsonHandler{
    
	private static final long serialVersionUID = -8592958874619041438L;
	public List<PublishScope> data;
}
