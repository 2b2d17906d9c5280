/*
 * Handles the positive button of the device on/off settings dialog. If the chosen radio state
 * differs from the value the device reported, a second dialog asks for confirmation and passes
 * every stored reference on to DevOnOffConfirmListener, which sends the change. When the state is
 * unchanged, nothing happens.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class DevOnOffClickListener implements DialogInterface.OnClickListener
{
	private final BaiduCam cmsRtmpCtrl;
    private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final RadioButton rbOn;
	private final Context context;
	private final AlertDialog dlgMenu;
	private final Handler hCam;

	DevOnOffClickListener(cmsCmdStruct data, RadioButton button, Context ctx, BaiduCam cam, String devId, AlertDialog menuDialog, Handler camHandler)
	{
		this.cmsData = data;
		this.rbOn = button;
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
		this.dlgMenu = menuDialog;
		this.hCam = camHandler;
	}

	public void onClick(DialogInterface dlgDevSet, int whichButton)
	{
		// Byte 2 of the parameters is compared with 0x00 when the On button is checked and with
		// 0x03 otherwise. For example, bParams[2] == 0x03 with Off checked means no change, so no
		// dialog is shown.
		if(	cmsData.bParams[2] != (rbOn.isChecked()?0x00:0x03) )
		{
	    	// Alert Dialog
			new AlertDialog.Builder(context)
						.setTitle(cmsUtils.getRes(context, "dev_on_off", "string"))
						.setMessage( context.getResources().getString(cmsUtils.getRes(context, rbOn.isChecked()?"dev_set_on_ask_tip":"dev_set_off_ask_tip", "string")) )
						.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DevOnOffConfirmListener(this, cmsData, rbOn, context, cmsRtmpCtrl, strDevID, dlgMenu, hCam))
						.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null)
						.show();
		}
	}
}
