/*
 * Restarts the device once the user confirms, by handing the context, camera control and device id
 * to cmsMenu.rebootDev. The button index is ignored, so this listener belongs only on the positive
 * button.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.baiducam.camapi.BaiduCam;

class RebootConfirmListener implements DialogInterface.OnClickListener
{
	private final Context context;
	private final BaiduCam cmsRtmpCtrl;
	private final String strDevID;

	RebootConfirmListener(RebootClickListener owner, Context ctx, BaiduCam cam, String devId)
	{
		this.owner = owner;
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
	}

	final RebootClickListener owner;
	public void onClick(DialogInterface dlgReboot, int whichButton)
	{
		cmsMenu.rebootDev(context, cmsRtmpCtrl, strDevID);
	}
}
