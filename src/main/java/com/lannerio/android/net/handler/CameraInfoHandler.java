/*
 * Gson target for a response whose data is one CameraInfo.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.CameraInfo;

public class CameraInfoHandler  extends JsonHandler{
    
	private static final long serialVersionUID = 1L;

	public CameraInfo data;

}
