/*
 * Shows a confirmation dialog before restarting the device. The positive button passes the
 * context, camera control and device id to RebootConfirmListener; the negative button only closes
 * the dialog.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class RebootClickListener implements View.OnClickListener
{
	private final Context context;
	private final BaiduCam cmsRtmpCtrl;
	private final String strDevID;

	RebootClickListener(Context ctx, BaiduCam cam, String devId)
	{
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
	}

	public void onClick(View v)
	{
		// Nothing is sent from this click; the reboot starts only after the positive button is
		// pressed.
		new AlertDialog.Builder(context)
		.setTitle(cmsUtils.getRes(context, "app_name", "string"))
		.setMessage( context.getResources().getString(cmsUtils.getRes(context, "dev_reboot_tip", "string")) )
		.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new RebootConfirmListener(this, context, cmsRtmpCtrl, strDevID))
		.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null)
		.show();
	}
}
