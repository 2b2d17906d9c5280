/*
 * Response wrapper extending JsonHandler whose data field holds one UpdateNoticeInfo object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.UpdateNoticeInfo;

public class UpdateNoticeHandler extends JsonHandler {

	private static final long serialVersionUID = 2452608650787127722L;

	public UpdateNoticeInfo data;

}
