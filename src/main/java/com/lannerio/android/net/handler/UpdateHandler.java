/*
 * Response wrapper extending JsonHandler whose data field holds one UpdateInfo object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.UpdateInfo;

public class UpdateHandler extends JsonHandler {

	private static final long serialVersionUID = 2452608650787127722L;

	public UpdateInfo data;

}
