/*
 * Gson target for a response whose data is one Homework.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Homework;

public class PvResultHomeworkHandler  extends JsonHandler{
    
	private static final long serialVersionUID = 1L;
	public Homework data;
}
