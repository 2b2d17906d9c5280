/*
 * Fetches new chat messages for one group in a single background pass per start request. Each
 * start reads the group id from the intent, looks up the highest chat id already stored for that
 * group, and queues a PollRunnable on the shared thread pool. The runnable asks the server for
 * chats past that id, broadcasts any it receives, and then stores them. Nothing here schedules a
 * repeat, so polling happens only as often as callers start the service.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.MessageHandler;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 轮询群聊消息
 *
 */
public class PollService extends Service {

	private int mGroupId;
	
	ThreadPoolManager mThreadPoolManager = null;
	
	private static final String TAG = PollService.class.getSimpleName();
	private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();
	public PollService() {
		mThreadPoolManager = ThreadPoolManager.getInstance();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service with a null intent, and that case is
		// skipped here.
		if(intent != null) {
			// A missing extra gives group 0.
			mGroupId = intent.getIntExtra("group_id", 0);
			int maxchatId = mGroupsChatDbUtils.queryMaxGroupsChatId(mGroupId);
			LogUtils.d(TAG, "maxchatId =" + maxchatId);
			// The group id and max id are copied into the runnable, so a later start that
			// overwrites mGroupId does not change a task that is already queued.
			PollRunnable runnable = new PollRunnable(mGroupId, maxchatId);
			mThreadPoolManager.addTask(runnable);
		}
		return START_STICKY;
	}
	
	class PollRunnable implements Runnable {

		private int mGroupId = 0;
		private int mMaxChatId = 0;
		
		public PollRunnable(int groupId, int maxChatId) {
			mGroupId = groupId;
			mMaxChatId = maxChatId;
		}
		
		@Override
		public void run() {
				TreeMap<String, String> paramsmap = new TreeMap<String, String>();
				paramsmap.put("cgroup_id", "" + mGroupId);
				paramsmap.put("new", ""+ mMaxChatId);
				String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/chats", paramsmap);
				if(!TextUtils.isEmpty(response)) {
					MessageHandler handler = new Gson().fromJson(response, MessageHandler.class);
					// Only a success code with a non-empty list goes further; an empty list sends
					// no broadcast and writes nothing.
					if(handler.code.equalsIgnoreCase("e0000") && handler.data != null && handler.data.size() > 0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("group_message", (ArrayList<GroupsChat>)handler.data);
						// The broadcast carries the messages in its bundle and is sent before the
						// batch insert runs.
						AppContext.getInstance().getBroadcast().sendBroadcast("pollmessage_refresh", 1048581, bundle);
						mGroupsChatDbUtils.batchInsertGroupsChat(handler.data);
					}
				}
		}
	}
}
