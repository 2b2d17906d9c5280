/*
 * Writes the video direction choice after confirmation by rewriting the shared command structure
 * as main command 75, sub-command 43. It sends the structure through cmsMenu.setDevParam with no
 * result handler. It uses the same command as the recording switch but sets byte 2 instead of byte
 * 3.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;

class VideoDirConfirmListener implements DialogInterface.OnClickListener
{
	private final BaiduCam cmsRtmpCtrl;
    private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final RadioButton rbNor;
	private final Context context;

	VideoDirConfirmListener(VideoDirClickListener owner, cmsCmdStruct data, RadioButton button, Context ctx, BaiduCam cam, String devId)
	{
		this.owner = owner;
		this.cmsData = data;
		this.rbNor = button;
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
	}

	final VideoDirClickListener owner;
	public void onClick(DialogInterface dlgAlm, int whichButton)
	{
		cmsData.cmsMainCmd = 75;
        cmsData.cmsSubCmd = 43;
        byte bDef = (byte) 0xff;
        // All parameter bytes are reset to 0xff before byte 2 is set, so no earlier value,
        // including byte 3, is sent back.
        for(int i=0; i<cmsData.bParams.length; i++)
        	cmsData.bParams[i] = bDef;
        cmsData.bParams[2] = (byte) (rbNor.isChecked()?0x00:0x01);
        cmsMenu.setDevParam(context, cmsRtmpCtrl, cmsData, strDevID, null);
	}
}
