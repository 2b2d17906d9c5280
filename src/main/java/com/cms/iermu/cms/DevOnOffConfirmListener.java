/*
 * Sends the on/off change after the user confirms. The shared command structure is rewritten in
 * place and passed to cmsMenu.setDevParam together with a DevOnOffResultHandler, which receives
 * the outcome and reports it.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;

class DevOnOffConfirmListener implements DialogInterface.OnClickListener
{
	private final BaiduCam cmsRtmpCtrl;
    private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final Context context;
	private final AlertDialog dlgMenu;
	private final RadioButton rbOn;
	private final Handler hCam;

	DevOnOffConfirmListener(DevOnOffClickListener owner, cmsCmdStruct data, RadioButton button, Context ctx, BaiduCam cam, String devId, AlertDialog menuDialog, Handler camHandler)
	{
		this.owner = owner;
		this.cmsData = data;
		this.rbOn = button;
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
		this.dlgMenu = menuDialog;
		this.hCam = camHandler;
	}

	final DevOnOffClickListener owner;
	public void onClick(DialogInterface dlgAlm, int whichButton)
	{
		// The handler is built before the send so that setDevParam can be given it. It keeps the
		// menu dialog, radio button and camera handler for the follow-up dialog.
		Handler h = new DevOnOffResultHandler(this, context, dlgMenu, rbOn, hCam);
		cmsData.cmsMainCmd = 72;
        // Sub-command 0x0d is used when the On button is checked and 0x0c otherwise. Only the
        // command bytes change here; bParams is left untouched.
        cmsData.cmsSubCmd = rbOn.isChecked()?(byte)0x0d:(byte)0x0c;
        cmsMenu.setDevParam(context, cmsRtmpCtrl, cmsData, strDevID, h);
	}
}
