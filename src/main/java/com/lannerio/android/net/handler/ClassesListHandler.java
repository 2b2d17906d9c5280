/*
 * Gson target for a response whose data is a list of Classes entries.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Classes;

import java.util.List;

public class ClassesListHandler extends JsonHandler{
    
	private static final long serialVersionUID = 3792610475593108453L;
	public List<Classes> data;
}
