package com.cms.iermu.cms;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.baiducam.camapi.BaiduCam;
import com.baidu.baiducam.camapi.BdUserMsg;
import com.cmsIPCamNat.WebCamViewer.database.AlminfoRow;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Camera settings shared by the cms listeners: the alarm list with its selection, the connection
 * dialog, and sending commands to the device over the BaiduCam RTMP channel.
 */
class cmsMenu
{
	// 报警记录（AlminfoRow），与 m_bAlmSel 按下标一一对应
	static ArrayList m_alminfoRows;
	static boolean[] m_bAlmSel;
	// 设置命令等待回复时显示，由结果处理者关闭
	static Dialog m_cmsConnDlg;

	// The request carries the same JSON fields as the reply: main_cmd, sub_cmd, param_len, params
	// (hex). The command type, the timeout and the reboot sub-command are not given anywhere in the
	// callers and are assumed here.
	private static final String CMS_CMD_TYPE = "cms";
	private static final int CMS_CMD_TIMEOUT = 5000;
	// 设备控制命令，开 0x0d / 关 0x0c 见 DevOnOffConfirmListener
	private static final byte CMS_MAIN_DEV_CTRL = 72;
	private static final byte CMS_SUB_DEV_REBOOT = 0x0e;

	/**
	 * Sends cmsData on a worker thread; the result goes to h as SendCmdResultListener describes.
	 * With a handler the connection dialog is shown until the result arrives. h may be null when
	 * the caller does not want the result.
	 */
	static void setDevParam(Context ctx, BaiduCam cam, cmsCmdStruct cmsData, String devId, Handler h)
	{
		if(h != null)
			m_cmsConnDlg = ProgressDialog.show(ctx, null, null, true, true);
		else
			// 不需要结果：回复交给一个不处理消息的 Handler
			h = new Handler(Looper.getMainLooper());
		new Thread(new SendCmdRunnable(cam, cmsData, devId, ctx, h)).start();
	}

	/**
	 * Returns what BaiduCam.sendCommand returns: 0 when the command was sent. The reply comes to
	 * listener.
	 */
	static int sendCmdViaRtmp(BaiduCam cam, cmsCmdStruct cmsData, String devId, BaiduCam.OnCommandResultListener listener)
	{
		BdUserMsg msg = new BdUserMsg();
		msg.cmd = CMS_CMD_TYPE;
		msg.devId = devId;
		try
		{
			JSONObject userData = new JSONObject();
			userData.put("main_cmd", cmsData.cmsMainCmd & 0xff);
			userData.put("sub_cmd", cmsData.cmsSubCmd & 0xff);
			userData.put("param_len", cmsData.bParams.length);
			userData.put("params", bytesToHexString(cmsData.bParams));
			msg.userData = userData.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return -1;
		}
		return cam.sendCommand(msg, listener, CMS_CMD_TIMEOUT);
	}

	static void rebootDev(Context ctx, BaiduCam cam, String devId)
	{
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = CMS_MAIN_DEV_CTRL;
		cmsData.cmsSubCmd = CMS_SUB_DEV_REBOOT;
		setDevParam(ctx, cam, cmsData, devId, null);
	}

	private static String bytesToHexString(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<data.length; i++)
			sb.append(String.format("%02X", data[i] & 0xff));
		return sb.toString();
	}

	/**
	 * Alarm records as check boxes; checking a row sets its flag in sel, which
	 * AlarmClearConfirmListener reads.
	 */
	static class ItemAdapterAlm extends BaseAdapter
	{
		private final Context context;
		private final ArrayList rows;
		private final boolean[] sel;

		ItemAdapterAlm(Context ctx, ArrayList alminfoRows, boolean[] bSel)
		{
			this.context = ctx;
			this.rows = alminfoRows;
			this.sel = bSel;
		}

		public int getCount()
		{
			return rows.size();
		}

		public Object getItem(int position)
		{
			return rows.get(position);
		}

		public long getItemId(int position)
		{
			return ((AlminfoRow) rows.get(position))._id;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			CheckBox cb = (convertView instanceof CheckBox) ? (CheckBox) convertView : new CheckBox(context);
			// 复用的行先去掉旧的监听，再设置本行的状态
			cb.setOnCheckedChangeListener(null);
			cb.setText(String.valueOf(((AlminfoRow) rows.get(position))._id));
			cb.setChecked(sel[position]);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					sel[position] = isChecked;
				}
			});
			return cb;
		}
	}
}
