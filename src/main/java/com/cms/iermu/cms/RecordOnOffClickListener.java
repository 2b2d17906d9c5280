/*
 * Handles the positive button of the recording on/off dialog. When the selected radio state
 * differs from byte 3 of the parameters, it asks for confirmation and passes its references to
 * RecordOnOffConfirmListener, which writes the change. An unchanged selection does nothing.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class RecordOnOffClickListener implements DialogInterface.OnClickListener
{
	private final BaiduCam cmsRtmpCtrl;
    private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final RadioButton rbOn;
	private final Context context;

	RecordOnOffClickListener(cmsCmdStruct data, RadioButton button, Context ctx, BaiduCam cam, String devId)
	{
		this.cmsData = data;
		this.rbOn = button;
		this.context = ctx;
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
	}

	public void onClick(DialogInterface dlgAlm, int whichButton)
	{
		// On checked is compared with 0x00 and Off with 0x01. For example, bParams[3] == 0x00 with
		// On checked skips the dialog, while 0x00 with Off checked shows it.
		if(	cmsData.bParams[3] != (rbOn.isChecked()?0x00:0x01) )
		{
	    	// Alert Dialog
			new AlertDialog.Builder(context)
						.setTitle(cmsUtils.getRes(context, "dev_rec_set_onoff", "string"))
						.setMessage( context.getResources().getString(cmsUtils.getRes(context, rbOn.isChecked()?"dev_rec_set_on_ask_tip":"dev_rec_set_off_ask_tip", "string")) )
						.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new RecordOnOffConfirmListener(this, cmsData, rbOn, context, cmsRtmpCtrl, strDevID))
						.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null)
						.show();
		}
	}
}
