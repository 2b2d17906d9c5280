/*
 * Converts the camera's reply to a command sent by SendCmdRunnable into one Message for the
 * handler. It sends what 0 with a parsed cmsCmdStruct when the reply carries parameters, and what
 * -2 when param_len is zero or less. It sends what -1 with a connection-error string when the
 * status is non-zero, the text contains "error", or parsing fails.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class SendCmdResultListener implements BaiduCam.OnCommandResultListener
{
	private final Context context;
	private final Handler handler;

	SendCmdResultListener(SendCmdRunnable owner, Context ctx, Handler resultHandler)
	{
		this.owner = owner;
		this.context = ctx;
		this.handler = resultHandler;
	}

	final SendCmdRunnable owner;
	public void onCommandCallback(int resStatus, String userData, String errorInfo)
	{
		cmsCmdStruct cmsData = new cmsCmdStruct();
		Message msg = new Message();
		String strErrTip = "";

		if( resStatus == 0 && (userData.indexOf("error") < 0) )
		{
			try
			{
				JSONObject cmsuserData = new JSONObject(userData);
				// The -2 case leaves msg.obj null, so receivers get neither text nor data for it.
				if( cmsuserData.getInt("param_len") > 0)
				{
					// main_cmd and sub_cmd are cast to byte, keeping only the low eight bits; for
					// example, 300 becomes 44.
					cmsData.cmsMainCmd = (byte)cmsuserData.getInt("main_cmd");
					cmsData.cmsSubCmd = (byte)cmsuserData.getInt("sub_cmd");
					cmsData.bParams = cmsUtils.hexStringToBytes( cmsuserData.getString("params") );
					msg.what = 0;
					msg.obj = cmsData;
				}
				else
					msg.what = -2;
			} catch (Exception e)
			{
				strErrTip = context.getString( cmsUtils.getRes(context, "tip_dev_conn_err", "string") );
				msg.obj = strErrTip;
				msg.what = -1;
				e.printStackTrace();
			}
		}
		else
		{
			strErrTip = context.getString( cmsUtils.getRes(context, "tip_dev_conn_err", "string") );
			msg.what = -1;
			msg.obj = strErrTip;
		}

		handler.sendMessage(msg);
	}
}
