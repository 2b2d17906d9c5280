/*
 * Handles the positive button of the video direction dialog. When the chosen direction differs
 * from byte 2 of the parameters, a confirmation dialog appears, and its positive button hands the
 * references to VideoDirConfirmListener, which writes the change. Leaving the choice unchanged
 * does nothing.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class VideoDirClickListener implements DialogInterface.OnClickListener
{
	private final BaiduCam cmsRtmpCtrl;
    private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final RadioButton rbNor;
	private final Context context;

	VideoDirClickListener(cmsCmdStruct data, RadioButton button, Context ctx, BaiduCam cam, String devId)
	{
		this.cmsData = data;
		this.rbNor = button;
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
	}

	public void onClick(DialogInterface dlgAlm, int whichButton)
	{
		// rbNor checked maps to 0x00 and unchecked to 0x01. For example, a stored 0x01 with rbNor
		// checked differs, so the dialog is shown.
		if(	cmsData.bParams[2] != (rbNor.isChecked()?0x00:0x01) )
		{
	    	// Alert Dialog
			new AlertDialog.Builder(context)
						.setTitle(cmsUtils.getRes(context, "dev_video_dir_set", "string"))
						.setMessage( context.getResources().getString(cmsUtils.getRes(context, "dev_video_dir_set_tip", "string")) )
						.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new VideoDirConfirmListener(this, cmsData, rbNor, context, cmsRtmpCtrl, strDevID))
						.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null)
						.show();
		}
	}
}
