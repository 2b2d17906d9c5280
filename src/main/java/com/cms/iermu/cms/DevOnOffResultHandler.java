/*
 * Receives the outcome of the on/off request and first closes the shared connection progress
 * dialog. On what == 0 it also closes the settings menu and shows a result dialog whose OK button
 * is handled by DevOnOffOkListener. Any other what shows msg.obj as a short toast.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.Toast;

import com.cms.iermu.cmsUtils;

class DevOnOffResultHandler extends Handler
{
	private final Context context;
	private final AlertDialog dlgMenu;
	private final RadioButton rbOn;
	private final Handler hCam;

	DevOnOffResultHandler(DevOnOffConfirmListener owner, Context ctx, AlertDialog menuDialog, RadioButton button, Handler camHandler)
	{
		this.owner = owner;
		this.context = ctx;
		this.dlgMenu = menuDialog;
		this.rbOn = button;
		this.hCam = camHandler;
	}

	final DevOnOffConfirmListener owner;
	public void handleMessage(Message msg)
	{
		String strErrTip = "";
		strErrTip = context.getString(cmsUtils.getRes(context, "tip_savemenu_ok", "string")) ;
		// The progress dialog is dismissed and the static reference nulled before either branch,
		// so it closes on success and failure alike.
		if( cmsMenu.m_cmsConnDlg != null )
		{
			cmsMenu.m_cmsConnDlg.dismiss();
			cmsMenu.m_cmsConnDlg = null;
		}
		if( msg.what == 0)
		{
			strErrTip = context.getString(cmsUtils.getRes(context, "dev_on_off_ok_tip", "string")) ;
			if(dlgMenu != null)
				dlgMenu.dismiss();
			
			new AlertDialog.Builder(context)
			.setTitle(cmsUtils.getRes(context, "dev_on_off", "string"))
			.setMessage( strErrTip )
			.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DevOnOffOkListener(this, rbOn, hCam))
			.show();
		}
		else
		{
			// On failure, msg.obj has to carry the error text as a String; any other object type
			// would throw ClassCastException at this cast.
			strErrTip = (String) msg.obj;
			Toast.makeText(context, strErrTip, Toast.LENGTH_SHORT).show();
		}
	}
}
