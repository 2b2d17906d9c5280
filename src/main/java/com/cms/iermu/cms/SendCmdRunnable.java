/*
 * Sends a caller-supplied command structure to the device through cmsMenu.sendCmdViaRtmp.
 * SendCmdResultListener relays the device's reply to the same handler.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class SendCmdRunnable implements Runnable
{
	private final BaiduCam cmsRtmpCtrl;
    private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final Context context;
	private final Handler handler;

	SendCmdRunnable(BaiduCam cam, cmsCmdStruct data, String devId, Context ctx, Handler resultHandler)
	{
		this.cmsRtmpCtrl = cam;
		this.cmsData = data;
		this.strDevID = devId;
		this.context = ctx;
		this.handler = resultHandler;
	}

	public void run()
	{
		BaiduCam.OnCommandResultListener msgDevRet = new SendCmdResultListener(this, context, handler);

		int ret = cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, msgDevRet);
		// When the send call itself returns non-zero, the error is posted at once as what -1 with
		// the connection-error text, matching the listener's failure message.
		if( ret != 0)
		{
			String strErrTip = context.getString( cmsUtils.getRes(context, "tip_dev_conn_err", "string") );
			Message msg = new Message();
			msg.obj = strErrTip;
			msg.what = -1;
			handler.sendMessage(msg);
		}
	}
}
