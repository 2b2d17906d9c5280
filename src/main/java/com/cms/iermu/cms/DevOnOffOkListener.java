/*
 * Forwards the confirmed on/off state to the camera screen's handler when OK is pressed on the
 * result dialog. It sends message 0x1010 with arg1 set to 1 for on and 0 for off.
 */
package com.cms.iermu.cms;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;

class DevOnOffOkListener implements DialogInterface.OnClickListener
{
	private final RadioButton rbOn;
	private final Handler hCam;

	DevOnOffOkListener(DevOnOffResultHandler owner, RadioButton button, Handler camHandler)
	{
		this.owner = owner;
		this.rbOn = button;
		this.hCam = camHandler;
	}

	final DevOnOffResultHandler owner;
	public void onClick(DialogInterface dlgDevSet, int whichButton)
	{
		Message msg = new Message();
		msg.what = 0x1010;
		msg.arg1 = rbOn.isChecked() ? 1:0;
		hCam.sendMessage(msg);
	}
}
