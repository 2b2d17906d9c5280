/*
 * Turns the camera's command reply into a Message for the given handler. A reply with status 0
 * whose text lacks "error" is parsed as JSON into a new cmsCmdStruct and sent with what 0. Any
 * other reply, or a parse failure, sends what -1 with a localized connection-error string. Exactly
 * one message is sent per callback.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class FetchCmdResultListener implements BaiduCam.OnCommandResultListener
{
	private final Context context;
	private final Handler handler;

	FetchCmdResultListener(FetchCmdRunnable owner, Context ctx, Handler resultHandler)
	{
		this.owner = owner;
		this.context = ctx;
		this.handler = resultHandler;
	}

	final FetchCmdRunnable owner;
	@Override
	public void onCommandCallback(int resStatus, String userData, String errorInfo)
	{
		JSONObject cmsuserData;
		cmsCmdStruct cmsData = new cmsCmdStruct();
		Message msg = new Message();
		String strErrTip = "";

		// Success needs both resStatus 0 and no "error" substring anywhere in userData.
		if( resStatus == 0 && (userData.indexOf("error") < 0) )
		{
			try
			{
				cmsuserData = new JSONObject(userData);
				// main_cmd and sub_cmd are narrowed to byte, so values above 127 wrap negative;
				// for example, 200 becomes -56.
				cmsData.cmsMainCmd = (byte)cmsuserData.getInt("main_cmd");
				cmsData.cmsSubCmd = (byte)cmsuserData.getInt("sub_cmd");
				cmsData.bParams = cmsUtils.hexStringToBytes( cmsuserData.getString("params") );
				msg.what = 0;
				msg.obj = cmsData;
			} 
			catch (Exception e)
			{
				// Missing keys or malformed JSON end up here and are reported in the same way as a
				// failed command.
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
