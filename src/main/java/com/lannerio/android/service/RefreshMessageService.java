/*
 * Refreshes stored notices from the server once per start request. Each start creates the notice
 * helper if it does not exist yet, then queues a RefreshRunnable on the shared pool. The runnable
 * fetches the refresh data, broadcasts the whole parsed response, and applies its data to the
 * notice database. Malformed JSON is reported silently through ACRA together with the raw
 * response.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.net.handler.MessageRrefreshHanlder;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.acra.ACRA;

public class RefreshMessageService extends Service {

	private static final String TAG = RefreshMessageService.class.getSimpleName();

	ThreadPoolManager mManager = ThreadPoolManager.getInstance();

	NoticeDbUtils mNoticeDbUtils;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The helper is kept across starts, so every queued runnable shares one instance.
		if (mNoticeDbUtils == null) {
			mNoticeDbUtils = new NoticeDbUtils();
		}
		mManager.addTask(new RefreshRunnable());
		// START_NOT_STICKY means the system does not recreate the service after killing it, so a
		// refresh happens only on an explicit start.
		return START_NOT_STICKY;
	}

	class RefreshRunnable implements Runnable {

		@Override
		public void run() {
			// Starts as an empty string so the catch block always has a defined value to report.
			String result = "";
			try {
				result = AppContext.getInstance().mNetManager.sendHttpGetRequest("messages/refresh", null);
				MessageRrefreshHanlder handler = new Gson().fromJson(result, MessageRrefreshHanlder.class);
				if (handler != null && handler.code.equals("e0000")) {
					Bundle bundle = new Bundle();
					// The handler goes into the bundle as a Serializable, so receivers get the
					// parsed object itself; the database is updated only after the broadcast is
					// sent.
					bundle.putSerializable("key_message_refresh", handler);
					AppContext.getInstance().getBroadcast().sendBroadcast("message_refresh",
							1048577, bundle);
					mNoticeDbUtils.bulkRefresh(handler.data);
				}
			} catch (JsonSyntaxException e) {
				// The raw response is attached before the report so the bad JSON can be inspected,
				// and handleSilentException sends the report without crashing the app.
				ACRA.getErrorReporter().putCustomData("jsonresult", result);
				ACRA.getErrorReporter().handleSilentException(e);
			}
		}

	}

}
