/*
 * Polls the server every ten minutes for new albums and notices, stores them in the local
 * database, and raises a notification for each kind that has news. The loop runs as a chain: a
 * delayed message on handler queues a PushRunnable on the thread pool, and the runnable pulls both
 * kinds and then posts the next delayed message. mIsStart gates the chain. onStartCommand starts
 * it once, only for a logged-in user, and onDestroy clears the flag so the next pass stops
 * rescheduling. A cross-process broadcast makes the service swap its database helpers under the
 * same locks the pulls hold.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.bean.PushBean;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.net.handler.AlbumHandler;
import com.lannerio.android.net.handler.NotifyHandler;
import com.lannerio.android.net.handler.PushHander;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class PullService extends Service implements DataBroadcast.DataBroadcasterListener {
	
	private String TAG = PullService.class.getSimpleName();

	/**
	 * Set once the loop has started; the pool thread reads it to decide whether to reschedule.
	 */
	private boolean mIsStart = false;

	private static final int REFRESH_START = 0;

	/**
	 * 1000 * 60 * 10 = 600000 ms, which is both the gap between passes and the delay before the
	 * first pass.
	 */
	private static final int DURATION = 1000 * 60 * 10; //十分钟轮询一次

	/**
	 * Each lock guards one database helper, so a swap in onReceive cannot happen in the middle of
	 * the matching pull.
	 */
	private Object ALBUMLOCK = new Object();
	private Object NOTICELOCK = new Object();

	/**
	 * 广播注册
	 */
	private BroadcastReceiver mReceiver;

	/**
	 * Created on the thread that constructs the service, so handleMessage runs there and only
	 * hands the network work to the pool.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case REFRESH_START:
				mThreadPooManager.addTask(new PushRunnable());
				break;
			default:
				break;
			}
		}

	};

	class PushRunnable implements Runnable {

		@Override
		public void run() {
			if (mIsStart) {
				try {
					pullAlbums();
					pullNotices();
				} catch (Exception e) {
					LogUtils.e(TAG, "pull failed: " + e);
				}
				// Rescheduling sits outside the try, so a failed pull still keeps the ten-minute
				// chain going.
				handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
			}
		}

	}

	private AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();

	private NoticeDbUtils mNoticeDbUtils = new NoticeDbUtils();

	private ThreadPoolManager mThreadPooManager;

	public PullService() {
		mThreadPooManager = ThreadPoolManager.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppContext.getInstance() == null) {
			AppContext.initialize(getApplicationContext());
		}
		// The mIsStart check stops repeated start commands from registering the receiver twice or
		// starting a second chain. A user who is not logged in gets no loop at all until a later
		// start.
		if (!mIsStart && AppContext.getInstance().mAccountManager.isHasLogined()) {
			initIntentFilter();
			// The first pull happens one full DURATION after start, not at once.
			handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
			mIsStart = true;
		}
		return START_STICKY;
	}

	private void pullAlbums() {

		synchronized (ALBUMLOCK) {
			TreeMap<String, String> paramsmap = new TreeMap<String, String>();
			// A result of 0 skips the request entirely, so no albums are fetched until at least
			// one is stored locally.
			int maxGlobalId = mAlbumDbUtils.getMaxGlobalId(false);
			LogUtils.e(TAG, "--------------------------------------------maxGlobalId = " + maxGlobalId);
			if(maxGlobalId != 0) {
				paramsmap.put("album_new", "" + maxGlobalId);
				String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("public/statuses", paramsmap);
				if(!TextUtils.isEmpty(response)) {
					AlbumHandler handler = new Gson().fromJson(response,AlbumHandler.class);
					if(handler != null && handler.code.equals("e0000") && handler.data != null && handler.data.size() > 0) {
						// Albums are stored before the notification is raised. With one new album
						// the notification shows its title; with three it reads "3个新相册 !" followed
						// by the titles joined by spaces.
						mAlbumDbUtils.batchInertAlbum(handler.data);
						if(handler.data.size() ==1) {
							AppContext.getInstance().mNotificationUtils.pushAlbum("新相册 !", handler.data.get(0).getTitle());
						}else {
							AppContext.getInstance().mNotificationUtils.pushAlbum(handler.data.size() + "个新相册 !", getAllAlbumTitles(handler.data));
						}
					}
				}
			}
		}

	}

	private void pullNotices() {
		synchronized (NOTICELOCK) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			// Unlike albums, notices are requested even when the stored max id is 0.
			params.put("new", ""+ mNoticeDbUtils.getMaxNoticeId());
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("messages", params);
			// Gson returns null for a null or empty response, and the handler check below catches
			// that.
			NotifyHandler handler = new Gson().fromJson(result, NotifyHandler.class);
			if (handler != null && handler.code.equals("e0000") && handler.data != null && handler.data.size() > 0) {
				
				mNoticeDbUtils.insertNotices(handler.data);
				
				if(handler.data.size() == 1) {
					AppContext.getInstance().mNotificationUtils.pushNotice("新通知 !", handler.data.get(0).getTitle());
				}else {
					AppContext.getInstance().mNotificationUtils.pushNotice(handler.data.size() + "条新通知 !", getAllNoticeTitles(handler.data));
				}
			}
		}

	}
	
	/**
	 * Builds a full-URL request with the current time and the auth token, and notifies only when
	 * at least one returned entry has the chjy-chat scheme.
	 */
	private void pullChats() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("is_wholeurl", "1");
		params.put("timestamp", "" + System.currentTimeMillis());
		params.put("token", "" + AppContext.getInstance().mAccountManager.getAuthToken());
		String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("https://push.example/api/1114/cpns/fetch", params);
		PushHander handler = new Gson().fromJson(result, PushHander.class);
		if (handler != null && handler.code.equals("e0000") && handler.data != null && handler.data.size() > 0) {
			if (handler.data.size() > 0 && getChatsCount(handler.data) > 0) {
				AppContext.getInstance().mNotificationUtils.pushChat(handler.data.size() + "条新消息 !", getAllChats(handler.data));
			}
		}
	}
	
	/**
	 * Joins the alert text of each entry whose URI scheme is chjy-chat, ignoring case; alerts "hi"
	 * and "ok" give "hi ok " with a trailing space.
	 */
	public String getAllChats(List<PushBean> allchats) {
		StringBuilder buidler = new StringBuilder();
		for(PushBean bean :allchats) {
			Uri url =Uri.parse(bean.custom.uri);
			if(url.getScheme().equalsIgnoreCase("chjy-chat")) {
				buidler.append(bean.alert + " ");
			}
		}
		return buidler.toString();
	}
	
	/**
	 * Counts the same entries that getAllChats selects, using the identical scheme test.
	 */
	public int getChatsCount(List<PushBean> allchats) {
		int count = 0;
		for(PushBean bean :allchats) {
			Uri url =Uri.parse(bean.custom.uri);
			if(url.getScheme().equalsIgnoreCase("chjy-chat")) {
				count++;
			}
		}
		
		return count;
	}

	/**
	 * Each title is followed by a space, so titles "A" and "B" give "A B ".
	 */
	public String getAllAlbumTitles(List<Album> allalbums) {
		StringBuilder buidler = new StringBuilder();
		for(Album album :allalbums) {
			buidler.append(album.getTitle() + " ");
		}
		return buidler.toString();
	}
	/**
	 * Joins notice titles the same way getAllAlbumTitles joins album titles.
	 */
	public String getAllNoticeTitles(List<Notice> allnotices) {
		StringBuilder buidler = new StringBuilder();
		for(Notice notice :allnotices) {
			buidler.append(notice.getTitle() + " ");
		}
		return buidler.toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the flag lets an already queued pass finish without posting another message,
		// which ends the chain.
		mIsStart = false;
		// mReceiver is null when the loop was never started, because only initIntentFilter sets
		// it.
		if (mReceiver != null) {
			getBroadCast().unregisterReceiver(mReceiver);
		}

	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		// On this action fresh helpers replace the old ones; taking each lock first waits for any
		// running pull of that kind to finish.
		if (action.equalsIgnoreCase("cross_process_switchclass")) {
			synchronized (ALBUMLOCK) {
				mAlbumDbUtils = new AlbumDbUtils();
			}
			synchronized (NOTICELOCK) {
				mNoticeDbUtils = new NoticeDbUtils();
			}
		}
	}

	private DataBroadcast getBroadCast() {
		return AppContext.getInstance().getBroadcast();
	}

	/**
	 * Registers this service as the listener for the single action added in
	 * setBroadCastIntenFilter.
	 */
	private void initIntentFilter() {
		mReceiver = getBroadCast().getReceiver(this);
		IntentFilter filter = new IntentFilter();
		setBroadCastIntenFilter(filter);
		getBroadCast().registerReceiver(mReceiver, filter);
	}

	private void setBroadCastIntenFilter(IntentFilter intentfilter) {
		intentfilter.addAction("cross_process_switchclass");
	}

}
