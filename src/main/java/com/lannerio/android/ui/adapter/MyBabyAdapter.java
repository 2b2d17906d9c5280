/*
 * Binds a list of albums to list rows; each row shows a media pager, title, date, description,
 * comment count and share and delete controls, and albums still waiting for upload are masked. The
 * append methods re-sort the album list newest first with TimeComparator. The list is also the
 * lock for background runnables queued on ThreadPoolManager, which patch album and media ids after
 * an upload and then post REFRESH_ALBUM to mHandler so that notifyDataSetChanged runs on the
 * handler's thread. Row click listeners read their album back from the view tag, then show a
 * not-uploaded toast or open the comment screen, the share dialog or a video-delete broadcast.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.ui.AlbumCommentActivity;
import com.lannerio.android.ui.widget.AlbumViewPager;
import com.lannerio.android.ui.widget.SharedOptionDialog;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyBabyAdapter extends BaseAdapter {

	public Context mContext;
	public LayoutInflater mLayoutInflater;
	/**
	 * Backing list for the rows, and also the monitor that the synchronized blocks and runnables
	 * lock on; setAlbumList swaps it for the caller's list object.
	 */
	public List<Album> mAllAlbums = new ArrayList<Album>();

	private ImageLoader mImageLoader;
	private MediaDbUtils mDbUtils;
	private TimeComparator mTimeComparator;
	/**
	 * Starts true and is overridden only by the three-argument constructor; when false the comment
	 * counter is hidden and the pager is told that browsing allows no operations.
	 */
	private boolean mIsAlbumBrowerOperateFlag = true;

	public MyBabyAdapter(Context context, ImageLoader imageloader) {
		mContext = context;
		if (context != null)
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = imageloader;
		mDbUtils = new MediaDbUtils();
		mTimeComparator = new TimeComparator();
		// Orders newest created_at first, the same order the append methods restore after each
		// change.
		Collections.sort(mAllAlbums, mTimeComparator);
	}

	/**
	 * 
	 * @param context
	 * @param imageloader
	 * @param isAlbumBrowserOperate
	 * @description 可指定画册浏览中是否允许操作
	 */
	public MyBabyAdapter(Context context, ImageLoader imageloader,
			boolean isAlbumBrowserOperate) {
		this(context, imageloader);
		mIsAlbumBrowerOperateFlag = isAlbumBrowserOperate;
	}

	@Override
	public int getCount() {
		// A null list from setAlbumList counts as zero rows.
		return mAllAlbums != null ? mAllAlbums.size() : 0;
	}

	@Override
	public Album getItem(int position) {
		if (mAllAlbums == null)
			return null;
		else if (mAllAlbums.size() <= 0)
			return null;
		// Returns null for an empty list so that getView can return early instead of binding.
		return mAllAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final int REFRESH_ALBUM = 0;
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the adapter;
	 * background runnables send REFRESH_ALBUM here because notifyDataSetChanged must run on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case REFRESH_ALBUM:
				notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Album album = getItem(position);
		if (album == null)
			return null;
		ViewHolder viewholder;
		// Row views are inflated once and their children cached in a ViewHolder tag; recycled rows
		// reuse the holder, so every bind below must reset each visibility it may have changed.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.listitem_mybaby_layout, null);
			viewholder = new ViewHolder();
			viewholder.photo_count = (TextView) convertView
					.findViewById(R.id.tv_photo_photo_count);
			viewholder.album = (AlbumViewPager) convertView
					.findViewById(R.id.album_show);
			viewholder.iv_video_collect = (TextView) convertView
					.findViewById(R.id.tv_video_collection);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.tv_item_title);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.tv_item_time_detial);
			viewholder.comment_count = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			viewholder.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			viewholder.mUploadMaskIcon = (ImageView) convertView
					.findViewById(R.id.iv_upload_mask);
			viewholder.mVideoDeleteIcon = (ImageView) convertView
					.findViewById(R.id.iv_video_delete);
			viewholder.mTransmitTv = (TextView) convertView
					.findViewById(R.id.tv_transmit);
			viewholder.uploadProgress = (ProgressBar) convertView
					.findViewById(R.id.uploadprogress);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Sets the visibility of the upload mask, the delete icon and the type-dependent views
		// before content is bound.
		initUploadMaskIcon(viewholder, album);
		initDeleteIcon(viewholder, album);
		initViewByPhotoOrView(viewholder, album);
		initTimeByFormat(viewholder, album);

		if (TextUtils.isEmpty(album.getText())) {
			viewholder.tv_description.setVisibility(View.GONE);
		} else {
			viewholder.tv_description.setVisibility(View.VISIBLE);
			viewholder.tv_description.setText(album.getText());
		}
		if (album.data != null && album.data.size() > 0) {
			// The pager is made square at screen width minus 24 dp: for example, on a 1080 px
			// screen where 24 dp comes to 72 px, it is 1008 by 1008.
			int targetWidth = AppContext.getInstance().mScreenWidth
					- UIUtils.dip2px(mContext, 24);
			ViewGroup.LayoutParams params = viewholder.album
					.getLayoutParams();
			params.height = targetWidth;

			params.width = targetWidth;
			viewholder.album.setAlbumType(album.getType());
			viewholder.album.setMediaList(album.data);
			viewholder.album.initImageSize(album.data.size(), targetWidth);
			viewholder.album.setImageLoader(mImageLoader);

			viewholder.album.setLayoutParams(params);
			viewholder.album.setVisibility(View.VISIBLE);

			viewholder.album
					.setInAlbumBrowserCanOperate(mIsAlbumBrowerOperateFlag);
			// An album with a client id and status 0 has not yet been uploaded; the runnables
			// below set status 1 once the server id arrives.
			if (album.getClient_album_id() > 0L
					&& album.getStatus() == 0) {// 未上传
				viewholder.album.isUploading(true);
			} else
				viewholder.album.isUploading(false);
		} else {
			viewholder.album.setVisibility(View.GONE);
		}
		viewholder.title.setText(album.getTitle());
		if (!mIsAlbumBrowerOperateFlag)
			viewholder.comment_count.setVisibility(View.GONE);
		// The album is stored on the view so the listener reads the album bound at click time
		// rather than one captured from an earlier bind of the recycled row.
		viewholder.comment_count.setTag(album);
		viewholder.comment_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Album mAlbum = (Album) v.getTag();
				// Commenting needs a server-side album, so a pending upload only shows a toast.
				if (mAlbum != null && mAlbum.getClient_album_id() > 0L
						&& mAlbum.getStatus() == 0) {// 未上传
					ToastUtils.showLongToast(mContext,
							R.string.album_donotupload);
					return;
				}
				startAllbumCommentAcitivity(mAlbum);
			}
		});
		// 转发按钮
		// 教师身份不能转发
		if (Config.isTeacher) {
			viewholder.mTransmitTv.setVisibility(View.GONE);
		} else {
			viewholder.mTransmitTv.setVisibility(View.VISIBLE);
		}
		viewholder.mTransmitTv.setTag(album);
		viewholder.mTransmitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Album mCurrentAlbum = (Album) v.getTag();
				if (mCurrentAlbum != null
						&& mCurrentAlbum.getClient_album_id() > 0L
						&& mCurrentAlbum.getStatus() == 0) {// 未上传
					ToastUtils.showLongToast(mContext,
							R.string.album_donotupload);
					return;
				} else {
					showSharedOptionDialog(mCurrentAlbum);
				}
			}
		});

		// The total can be null, which is shown as 0 in the formatted reply-count string.
		int total_disscussions = 0;
		if (album.getTotal_discussions() != null) {
			total_disscussions = album.getTotal_discussions();
		}
		viewholder.comment_count.setText(mContext.getString(R.string.album_replay,total_disscussions));
		viewholder.mVideoDeleteIcon.setTag(album);
		viewholder.mVideoDeleteIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Album mCurrentAlbum = (Album) v.getTag();
				// Deletion needs a global album id above 0 and at least one media; the first media
				// is sent in the broadcast bundle under "album_media".
				if (mCurrentAlbum != null && mCurrentAlbum.getG_album_id() > 0
						&& mCurrentAlbum.data != null && !mCurrentAlbum.data.isEmpty()) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("album_media",
							mCurrentAlbum.data.get(0));
					LogUtils.e("MYbabyActivity", mCurrentAlbum.data.get(0)
							.getG_album_id() + "---------onclick----------");
					AppContext.getInstance().sendBroadcast(
							"albumwall_video_delete",
							1048581, bundle);
				} else {
					ToastUtils.showLongToast(mContext, R.string.album_donotupload);
				}
			}
		});
		return convertView;
	}

	private void initTimeByFormat(ViewHolder viewholder, Album album) {
		// created_at holds seconds, and DateFormat.format expects milliseconds: for example, 1000
		// seconds becomes 1000000 ms.
		long time = album.getCreated_at() * 1000L;
		viewholder.time.setText(DateFormat.format(
				mContext.getString(R.string.time_month_day), time));
	}

	private void initViewByPhotoOrView(ViewHolder viewholder, Album album) {
		// The type is matched without regard to case; for any other type, both views keep the
		// visibility left by the recycled row.
		if (album.getType().equalsIgnoreCase("video_album")) {
			viewholder.iv_video_collect.setVisibility(View.GONE);
			viewholder.photo_count.setVisibility(View.GONE);
		} else if (album.getType().equalsIgnoreCase("photo_album")) {
			viewholder.iv_video_collect.setVisibility(View.GONE);
			viewholder.photo_count.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps the caller's list itself without sorting it; later appends and runnables mutate that
	 * same object.
	 */
	public void setAlbumList(List<Album> list) {
		mAllAlbums = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends without checking for duplicates, then re-sorts, so the final position comes from
	 * created_at and not from the insertion point.
	 */
	public void appendAlbumListLast(List<Album> list) {
		synchronized (mAllAlbums) {
			mAllAlbums.addAll(mAllAlbums.size(), list);
			Collections.sort(mAllAlbums, mTimeComparator);
		}
		notifyDataSetChanged();
	}

	public void appendAlbumListFirst(List<Album> list) {
		synchronized (mAllAlbums) {
			// Skips albums already present by Album.equals; the new ones are added at the end and
			// moved into place by the sort.
			for (Album mAlbum : list) {
				if (!mAllAlbums.contains(mAlbum)) {
					mAllAlbums.add(mAlbum);
				}
			}
			Collections.sort(mAllAlbums, mTimeComparator);
		}
		notifyDataSetChanged();
	}

	public void appendAlbumFirst(Album album) {
		synchronized (mAllAlbums) {
			mAllAlbums.add(0, album);
			Collections.sort(mAllAlbums, mTimeComparator);
		}
		notifyDataSetChanged();
	}

	/**
	 * Finds the smallest positive global album id, or 0 if none is positive. For example, ids 0,
	 * 12, 5 give: 0 is skipped, 12 is taken because the current value is 0, then 5 replaces it, so
	 * the result is 5.
	 */
	public int getMinGlobalId() {
		int theleastglobalid = 0;
		int count = mAllAlbums.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if (theleastglobalid > mAllAlbums.get(i).getG_album_id()
						|| theleastglobalid == 0) {
					// 不取client_media_id>0的message_id=0的
					if (mAllAlbums.get(i).getG_album_id() > 0)
						theleastglobalid = mAllAlbums.get(i).getG_album_id();
				}
			}
		}
		return theleastglobalid;
	}

	public void startAllbumCommentAcitivity(Album album) {
		Intent intent = new Intent(mContext, AlbumCommentActivity.class);
		// Maps the album type to "photo" or "video" for the comment screen; other types put no
		// type extra.
		if ("photo_album".equals(album.getType())) {
			intent.putExtra("album_comment_type", "photo");
		} else if ("video_album".equals(album.getType())) {
			intent.putExtra("album_comment_type", "video");
		}
		// Adds the media that MediaDbUtils returns for the album's global id when there is one.
		Media media = mDbUtils.getMaxCommentMedia(album.getG_album_id());
		if (media != null)
			intent.putExtra("album_comment_media", media);

		intent.putExtra("album_title", album.getTitle());
		intent.putExtra("album_describe", album.getText());
		mContext.startActivity(intent);
	}

	/**
	 * Binary search that treats the list as ordered by descending global album id, then marks the
	 * matching media in that album as not pickable.
	 */
	public void updateMedia(Media media) {
		if (media != null && !mAllAlbums.isEmpty()) {
			int line_up = 0;
			int line_down = mAllAlbums.size() - 1;
			int media_albumId = media.getG_album_id();
			int line_center = 0;
			while (line_up <= line_down) {
				line_center = (line_up + line_down) / 2;
				if (media_albumId > mAllAlbums.get(line_center)
						.getG_album_id()) {
					line_down = line_center - 1;
				} else if (media_albumId < mAllAlbums.get(line_center)
						.getG_album_id()) {
					line_up = line_center + 1;
				} else {
					break;
				}
			}
			// If no id matched, line_center is the last probe, so the album at that index is
			// checked by contains before anything is changed.
			Album album = mAllAlbums.get(line_center);
			if (album != null) {
				if (album.data.contains(media)) {
					int index = album.data.lastIndexOf(media);
					album.data.get(index).setPickable(false);
				}
			}
		}
	}

	/**
	 * Replaces the last element equal to the album with the given instance, or adds it if absent,
	 * then restores newest-first order.
	 */
	public void collectAlbumRefresh(Album album) {
		synchronized (mAllAlbums) {
			if (mAllAlbums != null && mAllAlbums.size() > 0) {
				if (mAllAlbums.contains(album)) {
					int lastindex = mAllAlbums.lastIndexOf(album);
					mAllAlbums.remove(lastindex);
				}
				mAllAlbums.add(album);
			} else {
				mAllAlbums.add(album);
			}
			Collections.sort(mAllAlbums, mTimeComparator);
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView photo_count;
		AlbumViewPager album;
		TextView iv_video_collect;
		TextView title;
		TextView time;
		TextView comment_count;
		TextView mTransmitTv;
		TextView tv_description;
		ImageView mUploadMaskIcon;
		ProgressBar uploadProgress;
		ImageView mVideoDeleteIcon;
	}

	/**
	 * 初始化发送中样式
	 * 
	 * @param viewholder
	 * @param album
	 */
	private void initUploadMaskIcon(ViewHolder viewholder, Album album) {
		int albumStatus = album.getStatus();
		int clientId = album.getClient_album_id();
		// Any non-zero client id with status 0 counts as pending here, the same rule the click
		// listeners apply with a positive client id.
		if (clientId != 0 && albumStatus == 0) {

			viewholder.uploadProgress.setVisibility(View.VISIBLE);
			viewholder.mUploadMaskIcon.setVisibility(View.VISIBLE);
		} else {
			viewholder.uploadProgress.setVisibility(View.GONE);
			viewholder.mUploadMaskIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects args[0] to be the client album id and args[1] the new global id; the update runs on
	 * the pool and then refreshes the list through mHandler.
	 */
	public void refreshAlbumUploadMask(Integer[] args) {
		ThreadPoolManager.getInstance().addTask(
				new UploadRefreshRunnable(args[0], args[1]));
	}

	private void showSharedOptionDialog(Album album) {
		SharedOptionDialog mDialog = new SharedOptionDialog(mContext,
				R.style.Dialog_Fullscreen);
		// Configures the dialog for this list rather than the album wall, and plays the show
		// animation on its window.
		mDialog.isAlbumWall(false);
		mDialog.setAlbumData(album);
		Window win = mDialog.getWindow();
		win.setWindowAnimations(R.style.Dialog_Show_Anim);
		mDialog.show();
	}

	/**
	 * 删除按钮
	 * 
	 * @param viewholder
	 * @param album
	 */
	private void initDeleteIcon(ViewHolder viewholder, Album album) {
		int albumId = album.getG_album_id();
		// The delete icon appears only for video albums that already have a global id.
		if (albumId != 0
				&& "video_album".equalsIgnoreCase(album.getType()))
			viewholder.mVideoDeleteIcon.setVisibility(View.VISIBLE);
		else
			viewholder.mVideoDeleteIcon.setVisibility(View.GONE);
	}

	class UploadRefreshRunnable implements Runnable {

		int albumId = 0;
		int globalId = 0;

		public UploadRefreshRunnable(int albumId, Integer new_globalId) {
			this.albumId = albumId;
			this.globalId = new_globalId;
		}

		@Override
		public void run() {
			// Marks the first album with a matching client id as uploaded and stores its new
			// global id; video albums also reload their media from the database by client id.
			synchronized (mAllAlbums) {
				for (Album album : mAllAlbums) {
					if (album.getClient_album_id() == albumId) {
						album.setStatus(1);
						album.setG_album_id(globalId);
						album.resetGalbumId();
						if ("video_album".equals(album.getType()))
							album.data = mDbUtils
									.queryMediaByAlbumClientId(albumId);
						break;
					}
				}
			}
			// Posted even when no album matched, so the list refreshes in either case.
			mHandler.sendEmptyMessage(REFRESH_ALBUM);
		}

	}

	class UploadMaskRefreshTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int clientAlbumId = params[0];
			// Sets status 1 on the matching album off the UI thread; onPostExecute then notifies
			// on the UI thread.
			for (Album album : mAllAlbums) {
				if (album.getClient_album_id() == clientAlbumId) {
					album.setStatus(1);
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			notifyDataSetChanged();
		}
	}

	public void deleteMedia(AlbumDbUtils mAlbumDbUtils, Media mMedia) {

		if (mMedia != null) {
			// Finds the album by a linear scan on global id, then finds the media by binary search
			// within it.
			Album mAlbum = getAlbumByMessageId(mMedia.getG_album_id());
			if (mAlbum != null) {
				Media media = getMediaByMediaId(mMedia.getG_media_id(), mAlbum);
				if (media != null) {
					mAlbum.data.remove(media);
				}
				// An album left with no media is dropped from the list and deleted through
				// AlbumDbUtils.
				if (mAlbum.data.size() == 0) {
					mAllAlbums.remove(mAlbum);
					mAlbumDbUtils.deleteAlbum(mAlbum);
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Binary search that expects album.data to be sorted by ascending global media id; returns
	 * null when the id is absent or the list is empty, because then line_down starts at -1.
	 */
	private Media getMediaByMediaId(int g_media_id, Album mAlbum) {
		int line_up = 0;
		int line_down = mAlbum.data.size() - 1;
		int line_center = (line_up + line_down) / 2;
		while (line_up <= line_down) {
			line_center = (line_up + line_down) / 2;
			if (mAlbum.data
					.get(line_center).getG_media_id() < g_media_id) {
				line_up = line_center + 1;
			} else if (mAlbum.data
					.get(line_center).getG_media_id() > g_media_id) {
				line_down = line_center - 1;
			} else {
				return mAlbum.data.get(line_center);
			}
		}
		return null;

	}

	public Album getAlbumByMessageId(int g_album_id) {
		for (Album album : mAllAlbums) {
			if (album.getG_album_id() == g_album_id) {
				return album;
			}
		}
		return null;
	}

	public class TimeComparator implements Comparator<Album> {

		@Override
		public int compare(Album album1, Album album2) {
			// Albums or timestamps that are null compare equal, so Collections.sort, which is
			// stable, leaves them where they were.
			if (album1 == null || album2 == null
					|| album1.getCreated_at() == null
					|| album2.getCreated_at() == null)
				return 0;
			// A larger created_at sorts first: for example, 200 comes before 100.
			if (album1.getCreated_at() > album2.getCreated_at())
				return -1;
			else if (album1.getCreated_at() < album2.getCreated_at())
				return 1;
			return 0;
		}
	}

	class updateAlbumMediaRunnable implements Runnable {
		Media media;

		public updateAlbumMediaRunnable(Media media) {
			this.media = media;
		}

		@Override
		public void run() {
			synchronized (mAllAlbums) {
				for (Album album : mAllAlbums) {
					// Each album with the client album id is scanned, and within it the media with
					// the same client media id receives the server album and media ids.
					if (album.getClient_album_id().intValue() == media.getClient_album_id().intValue()) {

						for (Media mMemoryMedia : album.data) {
							if (mMemoryMedia.getClient_media_id().intValue() == media
									.getClient_media_id().intValue()) {
								album.setG_album_id(media.getG_album_id());
								mMemoryMedia.setG_album_id(media.getG_album_id());
								mMemoryMedia.setG_media_id(media.getG_media_id());
								break;
							}
						}
					}
				}
			}
			// 通知主线程刷新列表
			mHandler.sendEmptyMessage(REFRESH_ALBUM);
		}
	}

	/**
	 * Only queues the update; the list change and refresh happen on the pool and the handler
	 * thread.
	 */
	public synchronized void refreshMedia(final Media media) {
		ThreadPoolManager.getInstance().addTask(
				new updateAlbumMediaRunnable(media));
	}
}
