/*
 * Gson target for a response whose data is a single Media object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Media;

public class MediaHandler extends JsonHandler{
    
	private static final long serialVersionUID = -5852945953988524304L;
	public Media data;

}
