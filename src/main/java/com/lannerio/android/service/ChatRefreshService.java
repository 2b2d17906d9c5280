package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lannerio.android.AppContext;
import com.lannerio.android.bean.GroupData;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

import org.acra.ACRA;

/**
 * 聊天群刷新service
 *
 */
public class ChatRefreshService extends Service {
	
	private static int REFRESHCAHT = 0;
	
	public GroupDbUtils mDbUtils = new GroupDbUtils();
	
	private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();

	/**
	 * Each message queues one RefreshRunnable. That runnable schedules the next message five
	 * seconds later, which forms the polling loop.
	 */
	Handler mRefreshandler = new Handler() {
		public void handleMessage(Message msg) {
			ThreadPoolManager.getInstance().addTask(new RefreshRunnable());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command begins another loop. Repeated starts can therefore run several loops
		// side by side.
		mRefreshandler.sendEmptyMessage(REFRESHCAHT);
		return super.onStartCommand(intent, flags, startId);
	}
	
	class RefreshRunnable implements Runnable {

		@Override
		public void run() {
			// The request carries, for each group, the highest chat id stored locally.
			String result = getChartGroupDatas(mDbUtils.queryAllDatas());
				LogUtils.d("RefreshRunnable", "resutl = " + result );
				try {
					GroupChatSessionHandler handler = new Gson().fromJson(result,GroupChatSessionHandler.class);
					Bundle bundle = new Bundle();
					bundle.putInt("groupchat_unreads", handlerResult(handler));
					AppContext.getInstance().getBroadcast().sendBroadcast("groupchat_refresh", 1048577, bundle);
					// This is null after onDestroy. The check stops rescheduling once the service
					// is gone.
					if(mRefreshandler != null){
						mRefreshandler.sendEmptyMessageDelayed(REFRESHCAHT, 1000 * 5);
					}
				} catch (Exception ex) {
					ACRA.getErrorReporter().putCustomData("jsonresult", result);
					ACRA.getErrorReporter().uncaughtException(Thread.currentThread(), ex);
				}
		}
	
	}

	private String getChartGroupDatas(List<Groups> groups) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		if(groups != null && groups.size() > 0) {
			for(Groups group: groups) {
				int chat_id = getLastGroupsChatCid(group.getG_cgroup_id());
				// Groups with no stored chat send no cursor. Keys are sorted, for example
				// cg_12=340.
				if(chat_id != -1) {
					params.put("cg_"+ group.getG_cgroup_id(), "" + chat_id);
				}
			}
		}
			
		return AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups", params);
	}
	
	/**
	 * 根据group_id 查询已存储的最大的chat_id
	 * @param groupId
	 * @return
	 */
	private int getLastGroupsChatCid(Long groupId) {
		GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(groupId.intValue());
		// -1 means no chat is stored for the group.
		return (mChat != null)?mChat.getG_chat_id().intValue():-1;
	}
	
	private int handlerResult(GroupChatSessionHandler handler) {
		int allunreads = 0;
		// A missing handler or missing data counts as zero unread.
		if(handler != null && handler.data != null) {
			GroupData alldata = handler.data;
			if(alldata.data != null && alldata.data.size() > 0) {
				for(Groups group:alldata.data) {
					allunreads +=group.getUnread();
				}
			}
		}
		
		return allunreads;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRefreshandler.removeMessages(REFRESHCAHT);
		mRefreshandler = null;
	}

}
