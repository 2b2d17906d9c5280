/*
 * Gson target for a response whose data is a list of CameraInfo.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.CameraInfo;

import java.util.List;

public class CameraInfosHandler extends JsonHandler
{
	private static final long serialVersionUID = 1L;

	public List<CameraInfo> data;
}
