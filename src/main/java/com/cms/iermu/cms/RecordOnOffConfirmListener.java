/*
 * Writes the recording on/off choice to the device after confirmation. It rewrites the shared
 * command structure in place as main command 75, sub-command 43, and sends it through
 * cmsMenu.setDevParam with no result handler.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;

class RecordOnOffConfirmListener implements DialogInterface.OnClickListener
{
	private final BaiduCam cmsRtmpCtrl;
    private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final RadioButton rbOn;
	private final Context context;

	RecordOnOffConfirmListener(RecordOnOffClickListener owner, cmsCmdStruct data, RadioButton button, Context ctx, BaiduCam cam, String devId)
	{
		this.owner = owner;
		this.cmsData = data;
		this.rbOn = button;
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
	}

	final RecordOnOffClickListener owner;
	public void onClick(DialogInterface dlgAlm, int whichButton)
	{
		cmsData.cmsMainCmd = 75;
        cmsData.cmsSubCmd = 43;
        byte bDef = (byte) 0xff;
        // Every parameter byte is first set to 0xff and only byte 3 is then given a value, so the
        // other bytes go out as 0xff. The array keeps its existing length.
        for(int i=0; i<cmsData.bParams.length; i++)
        	cmsData.bParams[i] = bDef;
        cmsData.bParams[3] = (byte) (rbOn.isChecked()?0x00:0x01);
        cmsMenu.setDevParam(context, cmsRtmpCtrl, cmsData, strDevID, null);
	}
}
