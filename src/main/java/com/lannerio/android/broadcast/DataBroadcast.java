/*
 * Sends and receives in-process broadcasts through LocalBroadcastManager, carrying an int status
 * beside any extras. sendBroadcast packs the status into the intent under a private key. A
 * receiver made by getReceiver unpacks it and passes the action, the status and the full extras to
 * the listener. registerReceiver and unregisterReceiver forward to the same manager.
 */
package com.lannerio.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播：把 action、状态码和数据一起发给注册的监听者
 */
public class DataBroadcast {

	private static final String EXTRA_STATUS = "data_broadcast_status";

	private LocalBroadcastManager mBroadcastManager;

	public interface DataBroadcasterListener {
		void onReceive(String action, int status, Bundle extras);
	}

	public DataBroadcast(Context context) {
		mBroadcastManager = LocalBroadcastManager.getInstance(context
				.getApplicationContext());
	}

	public BroadcastReceiver getReceiver(final DataBroadcasterListener listener) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				// An intent sent without extras gives null here. The empty Bundle lets getInt
				// yield status 0 and hands the listener a non-null Bundle.
				if (extras == null) {
					extras = new Bundle();
				}
				listener.onReceive(intent.getAction(),
						extras.getInt(EXTRA_STATUS), extras);
			}
		};
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mBroadcastManager.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		mBroadcastManager.unregisterReceiver(receiver);
	}

	public void sendBroadcast(String action, int status, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// This is put after the caller's extras, so a caller value under the same key is
		// overwritten by status.
		intent.putExtra(EXTRA_STATUS, status);
		mBroadcastManager.sendBroadcast(intent);
	}

	public void sendBroadcast(String action, int status) {
		sendBroadcast(action, status, null);
	}
}
