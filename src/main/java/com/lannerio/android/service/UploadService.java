/*
 * Uploads the pending photos and videos of local albums to the server, then publishes each album
 * once all its media are uploaded. onStartCommand gathers albums from the intent and from the
 * database into a ready queue, skipping any already ready, uploaded or uploading, then moves each
 * one into an UploadRunnable on the thread pool. Each runnable uploads media still at status 0,
 * reads the JSON reply, updates the media and database, and broadcasts the result. A background
 * RefreshVideoAlbumRunner broadcasts, every second, the map of video albums in progress, whose
 * percentages VideoAlbumUpdateListener writes. The three album lists share the mHasUploadedAlbums
 * lock.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.net.handler.AlbumPublishHandler;
import com.lannerio.android.net.handler.MediaHandler;
import com.lannerio.android.net.upload.ProgressMultipartEntity;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 负责将相册/照片/视频对象上传至服务器
 */
public class UploadService extends Service {

	public static final String TAG = "UploadService";

	AlbumDbUtils mAlbumDbUtils;// 相册数据库操作类

	/** 上传任务管理器 */
	ThreadPoolManager mManager = ThreadPoolManager.getInstance();
	/** 准备上传队列 */
	ConcurrentLinkedQueue<Album> mReadytouploadalbums = new ConcurrentLinkedQueue<Album>();
	/** 已经上传的列表 */
	ArrayList<Album> mHasUploadedAlbums = new ArrayList<Album>();
	/** 正在上传的相册列表 */
	ArrayList<Album> mUploadingAlbums = new ArrayList<Album>();
	/** 正在上传的视频相册列表，用来便利刷新上传进度 */
	Hashtable<Integer, Album> mToRefreshUploadPercentVidoAlbum = new Hashtable<Integer, Album>();

	/** 刷新上传进度的任务是否开始了的标记，防止多次开启该任务 */
	volatile boolean isStartRefrsh = false;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogUtils.d(TAG, "UploadService");
		// The rest of this method reads the account and setting managers from AppContext, so it is
		// created here when missing.
		if (AppContext.getInstance() == null) {
			AppContext.initialize(getApplicationContext());
		}
		// 未登录不执行逻辑
		if (!AppContext.getInstance().mAccountManager.isHasLogined()) {
			return START_STICKY;
		}

		boolean appoint_state = AppContext.getInstance().mSettingManager
				.getUploadDateSwitchState();
		// Stops when the data-upload switch is off and isConnectedMobile reports true; with the
		// switch on, or on another connection, the method goes on.
		if (!appoint_state
				&& NetUtils.isConnectedMobile(getApplicationContext())) {
			return START_STICKY;
		}

		if (intent == null) {
			return START_STICKY;
		}

		// Starts the progress broadcaster once per service lifetime; onDestroy clears the flag,
		// which ends its loop.
		if (!isStartRefrsh) {

			isStartRefrsh = true;

			new Thread(new RefreshVideoAlbumRunner()).start();
		}

		mAlbumDbUtils = new AlbumDbUtils();

		// intent中有相册数据时，加入待上传队列
		if (intent != null) {
			Album album = (Album) intent.getSerializableExtra("album");
			if (album != null) {
				// The three lists are all guarded by the mHasUploadedAlbums lock, so the contains
				// checks and the add run as one step while runnables move albums between lists;
				// duplicates are judged by Album equality.
				synchronized (mHasUploadedAlbums) {
					if (!mReadytouploadalbums.contains(album)
							&& !mHasUploadedAlbums.contains(album)
							&& !mUploadingAlbums.contains(album)) {
						mReadytouploadalbums.add(album);
					}
				}
			}
		}

		// 查询本地所有未上传的相册
		List<Album> allunuploadalbums = mAlbumDbUtils.queryAlbumByStatusLocal();
		for (Album uploadalbum : allunuploadalbums) {
			// 相册上传
			synchronized (mHasUploadedAlbums) {
				if (!mReadytouploadalbums.contains(uploadalbum)
						&& !mHasUploadedAlbums.contains(uploadalbum)
						&& !mUploadingAlbums.contains(uploadalbum)) {
					mReadytouploadalbums.add(uploadalbum);
				}
			}

		}

		// Each album enters mUploadingAlbums before its task is scheduled, so a later
		// onStartCommand treats it as in progress and does not queue it again.
		while (mReadytouploadalbums.peek() != null) {
			Album nextalbum = mReadytouploadalbums.poll();
			synchronized (mHasUploadedAlbums) {
				mUploadingAlbums.add(nextalbum);
			}
			UploadRunnable runable = new UploadRunnable(
					nextalbum, mAlbumDbUtils);
			mManager.addTask(runable);
		}

		return START_STICKY;

	}

	/**
	 * Posts the global album id to album/publish_new and returns the raw response, which the
	 * caller parses as an AlbumPublishHandler.
	 */
	public String publicAlbum(int g_album_id) {
		String result = null;

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_album_id", "" + g_album_id);

		result = AppContext.getInstance().mNetManager
				.sendHttpPostRequest("album/publish_new", params);
		return result;

	}

	/**
	 * Sent after a successful publish so listeners get both the local and the global album id.
	 */
	public void sendUploadSuccessNotify(Album album) {

		Bundle mBundle = new Bundle();
		mBundle.putInt("upload_success_albumid", album.getClient_album_id());
		mBundle.putInt("upload_success_global_albumid", album.getG_album_id());

		AppContext.getInstance().sendBroadcast(
				"album_upload_success",
				1048581, mBundle);
	}

	class UploadRunnable implements Runnable {

		private Album mAlbum;
		private AlbumDbUtils mAlbumDbUtils;

		public UploadRunnable(Album album, AlbumDbUtils albumDbUtils) {
			mAlbum = album;
			mAlbumDbUtils = albumDbUtils;
		}

		@Override
		public void run() {
			try {
				uploadAlbum();
			} finally {
				// Runs even on an early return or exception, so the album leaves the uploading
				// list and progress map and a later onStartCommand can queue it again if the
				// database still lists it.
				synchronized (mHasUploadedAlbums) {
					mUploadingAlbums.remove(mAlbum);
				}
				if (mAlbum != null) {
					mToRefreshUploadPercentVidoAlbum.remove(mAlbum
							.getClient_album_id());
				}
			}
		}

		private void uploadAlbum() {
			if (mAlbum == null || mAlbumDbUtils == null) {
				return;
			}

			List<Media> allmedias = mAlbum.data;

			if (allmedias == null || allmedias.size() <= 0) {
				return;
			}

			for (Media media : allmedias) {
				// 只处理等待上传的媒体
				if (media.getStatus().intValue() != 0) {
					continue;
				}
				String mediaLocalPath = media.getLocalpath();
				String result = null;

				if (!TextUtils.isEmpty(mediaLocalPath)) {

					// The network rule is checked again for each media item because the connection
					// can change during an album; if it fails, result stays null and the item
					// waits for a later run.
					if (AppContext.getInstance().mSettingManager
							.getUploadDateSwitchState()
							|| !NetUtils
									.isConnectedMobile(getApplicationContext())) {
						// Media of an album whose class id differs from the logged-in account's
						// class id are skipped.
						if(AppContext.getInstance().mAccountManager.getClassId()!=mAlbum.getClase_id()){
							continue;
						}
						// Photo albums use the plain upload; other types register the album in the
						// progress map and pass a listener that records bytes sent.
						if (mAlbum.getType().equals("photo_album")) {
							result = AppContext
									.getInstance()
									.mNetManager
									.uploadMedia("album/upload",
											buildParams(media, mAlbum),
											media.getLocalpath());
						} else {
							LogUtils.d(TAG, "UploadRunnable  add before");
							mToRefreshUploadPercentVidoAlbum.put(
									mAlbum.getClient_album_id(), mAlbum);

							result = AppContext
									.getInstance()
									.mNetManager
									.uploadMedia("album/upload",
											buildParams(media, mAlbum), media,
											new VideoAlbumUpdateListener(mAlbum),
											mAlbum);

							LogUtils.d(TAG,
									"UploadRunnable site = "
											+ mToRefreshUploadPercentVidoAlbum
													.size());
						}

					}

				}

				// 上传成功
				if (!TextUtils.isEmpty(result)) {

					MediaHandler mediahandler = null;
					try {
						mediahandler = new Gson().fromJson(result,
								MediaHandler.class);
					} catch (JsonSyntaxException e) {
						mediahandler = null;
					}

					if (mediahandler != null) {
						if (mediahandler.code
								.equalsIgnoreCase("e0000")) {

							// The reply must carry the same client album and media ids as this
							// media item; otherwise it is ignored and the media keeps status 0.
							if (mediahandler.data.getClient_album_id()
									.intValue() != media.getClient_album_id()
									.intValue()
									|| mediahandler.data.getClient_media_id()
											.intValue() != media
											.getClient_media_id().intValue()) {
								continue;
							}

							// 赋值到填满该赋值的字段
							media.setG_album_id(mediahandler.data
									.getG_album_id());
							media.setG_media_id(mediahandler.data
									.getG_media_id());

							media.setStatus(1);

							media.setUrl(mediahandler.data.getUrl());
							if (media.getType().equals("video")) {
								media.setCover_url(mediahandler.data
										.getCover_url());
							}
							media.setUrl(mediahandler.data.getUrl());
							// === 把服务器返回的相册id赋值给相册属性====//
							if (media.getClient_media_id() == 1) {
								mAlbum.setG_album_id(mediahandler.data
										.getG_album_id());
								mAlbumDbUtils.updateAlbumt(mAlbum);
							}

							// ===修改媒体信息信息====//
							mAlbumDbUtils.getMediaUtils().updateMedia(media);

							updateUploadSuccessedMedia(media);

							// ===调用发布相册接口 ====//
							if (allMediaUploaded() && mAlbum.getStatus().intValue() == 0) {
								String publicalbumresult = publicAlbum(media
										.getG_album_id());

								AlbumPublishHandler publishhandler = null;
								try {
									publishhandler = new Gson().fromJson(
											publicalbumresult,
											AlbumPublishHandler.class);
								} catch (JsonSyntaxException e) {
									publishhandler = null;
								}

								if (publishhandler != null) {
									if (publishhandler.code
											.equalsIgnoreCase("e0000")) {
										// 把状态置为已经发布的相册
										mAlbum.setG_album_id(publishhandler.data
												.getG_album_id());
										mAlbum.setStatus(1);
										mAlbum.resetGalbumId();
										mAlbumDbUtils.updateAlbumt(mAlbum);

										synchronized (mHasUploadedAlbums) {
											mHasUploadedAlbums.add(mAlbum);
										}

										sendUploadSuccessNotify(mAlbum);

										// 从更新队列中删除
										mToRefreshUploadPercentVidoAlbum
												.remove(mAlbum
														.getClient_album_id());

										// 更新相册中所有媒体的信息
										List<Media> medias = mAlbum.data;
										for (Media item : medias) {
											mAlbumDbUtils.getMediaUtils()
													.updateMedia(item);
										}
									}

								}
							}

						} else if (mediahandler.code
								.equalsIgnoreCase("e2024")) {
							AppContext.getInstance().sendBroadcast(
									"send_album_delete_all_photo",
									1048581);
						}
					}

				}
			}

		}

		/**
		 * Returns false at the first media still at status 0; an empty list gives true.
		 */
		private boolean allMediaUploaded() {
			for (Media item : mAlbum.data) {
				if (item.getStatus().intValue() == 0) {
					return false;
				}
			}
			return true;
		}

		/**
		 * 新建提交参数
		 */
		private TreeMap<String, String> buildParams(Media media, Album album) {
			// Combines per-media ids and type with album-level title, text, creation time and
			// scope; a null media yields an empty map.
			TreeMap<String, String> params = new TreeMap<String, String>();
			if (media != null) {
				params.put("client_album_id", "" + media.getClient_album_id());
				params.put("client_media_id", "" + media.getClient_media_id());
				params.put("type", media.getType());
				params.put("title", album.getTitle());
				params.put("text", album.getText());
				params.put("client_created_at", "" + album.getCreated_at());
				params.put("scope", album.getScope());
			}
			return params;
		}

	}

	class VideoAlbumUpdateListener implements ProgressMultipartEntity.ProgressListener {
		Album mAlbum = null;

		public VideoAlbumUpdateListener(Album album) {
			mAlbum = album;
		}

		@Override
		public void transferred(long num) {

			// The percentage is bytes sent over the first media's file length times 99.5, so 50 of
			// 200 bytes gives 24 and a full transfer gives 99.
			if (mAlbum.getType().equals("video_album")) {

				mAlbum.uploadpercent.set((int) (num * 1.0
						/ mAlbum.data.get(0).filelength.longValue() * 99.5));

			}
		}

	}

	/**
	 * Broadcasts each uploaded media item so listeners can refresh it before the whole album is
	 * published.
	 */
	public void updateUploadSuccessedMedia(Media media) {

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("uplaod_success_media", media);

		AppContext.getInstance().sendBroadcast(
				"media_upload_success",
				1048581, mBundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the refresh loop exit after its current sleep.
		isStartRefrsh = false;
	}

	class RefreshVideoAlbumRunner implements Runnable {
		@Override
		public void run() {
			while (isStartRefrsh) {

				// Sends the whole progress map only while at least one video album is uploading;
				// receivers read each album's uploadpercent.
				if (mToRefreshUploadPercentVidoAlbum.size() > 0) {

					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"refresh_videoalbum_list",
							mToRefreshUploadPercentVidoAlbum);
					AppContext.getInstance()
							.getBroadcast()
							.sendBroadcast(
									"update_videoalbum_uploadpercent",
									1048581, bundle);

					LogUtils.d(TAG, "RefreshVideoAlbumRunner size = "
							+ mToRefreshUploadPercentVidoAlbum.size());

				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
