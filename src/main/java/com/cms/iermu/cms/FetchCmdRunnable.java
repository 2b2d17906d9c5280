/*
 * Runs a fixed query, main command 74 with sub-command 40, against the device through
 * cmsMenu.sendCmdViaRtmp. The reply arrives later through FetchCmdResultListener, which posts to
 * the same handler.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class FetchCmdRunnable implements Runnable
{
	private final BaiduCam cmsRtmpCtrl;
	private final Context context;
	private final String strDevID;
	private final Handler handler;

	FetchCmdRunnable(BaiduCam cam, String devId, Context ctx, Handler resultHandler)
	{
		this.cmsRtmpCtrl = cam;
		this.strDevID = devId;
		this.context = ctx;
		this.handler = resultHandler;
	}

	public void run()
	{
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 40;

		BaiduCam.OnCommandResultListener msgDevRet = new FetchCmdResultListener(this, context, handler);
		int ret = cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, msgDevRet);

		// A non-zero return is posted at once as what -1 with the connection-error text. This is
		// the same shape the listener uses, so the handler treats both failures alike.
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
