/*
 * Reacts to broadcasts by checking the active network. When a network is available and a user is
 * logged in, it starts the upload, chat-sending and WebSocket services in that order. AppContext
 * is initialized first if it is missing, because the login check reads its account manager.
 */
package com.lannerio.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannerio.android.AppContext;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;

public class NetworkChangedReceiver extends BroadcastReceiver {

	private ConnectivityManager connManger;

	@Override
	public void onReceive(Context context, Intent intent) {
		connManger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The receiver can run before anything has set up AppContext, and without this step
		// reading mAccountManager below would fail on a null instance.
		if (AppContext.getInstance() == null) {
			AppContext.initialize(context);
		}
		NetworkInfo info = connManger.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so both that case
		// and an unavailable network skip the service starts. Calling startService on a service
		// that is already running only delivers another onStartCommand, so each qualifying change
		// re-runs the start logic of those services.
		if (info != null && info.isAvailable() && AppContext.getInstance().mAccountManager.isHasLogined()) {
			startUploadService(context);
			startSendChatMessageService(context);
			startWebSocketService(context);
		}
	}

	private void startUploadService(Context context) {
		Intent intent = new Intent(context, UploadService.class);
		context.startService(intent);
	}
	
	/**
	 * 启动发送消息service
	 * @param context
	 */
	private void startSendChatMessageService(Context context) {
		Intent intent = new Intent(context, SendChatMessageService.class);
		context.startService(intent);
	}
	
	/**
	 * 启动webscoket service
	 * @param context
	 */
	private void startWebSocketService(Context context) {
		Intent intent = new Intent(context, WebSocketService.class);
		context.startService(intent);
	}

}
