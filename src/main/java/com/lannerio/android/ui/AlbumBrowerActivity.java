/*
 * Shows the Media list passed in the launching Intent as full-screen pages in a ViewPager, with a
 * title of position over total and a bottom panel to comment on, collect, save or delete the
 * current photo. initData reads the extras and positions the pager. It then decides whether remote
 * images may load: on Wi-Fi, on mobile data when a setting allows it, or after a confirmation
 * dialog. PagerViewAdapter loads each page from a local file or from its URL. Collecting and
 * deleting run as AsyncTasks that call the server, then update the local database, broadcast the
 * change and adjust the list, while saving writes a cached bitmap or downloads the original with
 * progress. mCurPosition, kept current by the page listener, picks the media that every button
 * acts on.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.MediaCollectHandler;
import com.lannerio.android.ui.widget.transforms.DepthPageTransformer;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.StringUtils;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.localcache.ImageFetcher;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.TreeMap;

/**
 * 相册大图显示界面
 */
public class AlbumBrowerActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏控件
	private ImageButton mBackBtn;
	private View mTitleBar;
	private TextView mTitleNameView;

	// 布局控件
	private Button mReplyBtn;
	private Button mCollectBtn;
	private Button mDownLoadBtn;
	private Button mDeleateBtn;
	private Button mBtnDismiss;
	private TextView mProgressInfo;
	private ProgressBar mProgressBar;
	private View mBottomPanel;
	private View mDownloadView;
	private AlertDialog mDeleatePhotoDialog;
	private ProgressDialog mProgress;

	// 图片浏览控件
	private ViewPager mViewPager;
	public PagerViewAdapter mPageViewAdapter;

	// 获取资源工具
	private LayoutInflater mLayoutInflater;

	/**
	 * Index into mAllMedias of the page on screen. It starts from the "album_position" extra,
	 * onPageSelected updates it, and every button action reads it.
	 */
	public int mCurPosition;

	private List<Media> mAllMedias;
	private String mAlbumTitle;
	private String mAlbumDescribe;

	/**
	 * Read from the "is_canperate" extra with default true. When false, the collect and reply
	 * buttons are hidden and the delete button is shown.
	 */
	private boolean mIsCanOperate; // 是否可评论

	public MediaDbUtils mMediaDbUtils;
	private AlbumDbUtils mAlbumDbUtils;

	private ImageFetcher mImageFetcher;
	private ImageLoader mImageLoader;
	private DownloadTask mTask;
	private SettingManager mSettingManager;

	/**
	 * Read from the "album_send_flag" extra; when true the reply button is hidden.
	 */
	private boolean mIsSendBrowerFlag = false;
	/**
	 * Gates remote loading in instantiateItem. A page without an existing local file stays empty
	 * until this is true and the adapter is refreshed.
	 */
	protected boolean mIsDisplayImage = false;

	/**
	 * Built once on first use and reused for later download requests.
	 */
	private AlertDialog mListDialog;
	/**
	 * When true, no mobile-data confirmation is shown before browsing.
	 */
	private boolean mIsLocalAlbum = false;
	/**
	 * Read from the "album_status" extra; when true initBottomPanel hides the whole bottom panel.
	 */
	private boolean mIsUploadingAlbum = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumbrower_layout;
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void findViewById() {
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);

		mTitleBar = findViewById(R.id.title_bar);
		mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);

		mReplyBtn = (Button) findViewById(R.id.btn_reply);
		mReplyBtn.setOnClickListener(this);
		mCollectBtn = (Button) findViewById(R.id.btn_collect);
		mCollectBtn.setOnClickListener(this);
		mDownLoadBtn = (Button) findViewById(R.id.btn_download);
		mDownLoadBtn.setOnClickListener(this);
		mDeleateBtn = (Button) findViewById(R.id.btn_deleate_photo);
		mDeleateBtn.setOnClickListener(this);
		if (Config.isTeacher) {
			mDeleateBtn.setVisibility(View.VISIBLE);
		}

		mViewPager = (ViewPager) findViewById(R.id.album_viewpager);
		// The adapter is attached while mAllMedias is still null, so getCount returns 0 and the
		// pager stays empty until initData notifies it.
		mPageViewAdapter = new PagerViewAdapter();
		mImageFetcher = AppContext.getInstance().mImageFetcher;

		mBtnDismiss = (Button) findViewById(R.id.dismiss_download);
		mBtnDismiss.setOnClickListener(this);
		mProgressInfo = (TextView) findViewById(R.id.tv_download_progress_info);
		mDownloadView = findViewById(R.id.download_view);
		mDownloadView.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

		mViewPager.setAdapter(mPageViewAdapter);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		// Keeps mCurPosition in step with the pager and re-applies the button rules of
		// initBottomPanel to each newly selected page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurPosition = position;
				// The title is one-based: position 0 of a 5-item list shows 1 and 5 in the
				// album_titledis format.
				mTitleNameView.setText(getString(R.string.album_titledis,
						mCurPosition + 1, mAllMedias.size()));
				if (mIsCanOperate) {
					if (!Config.isTeacher) {
						// For non-teachers the collect button follows the page's pickable flag, so
						// a photo that CollectTask marked unpickable keeps it hidden.
						if (mAllMedias.get(mCurPosition).getPickable()) {
							mCollectBtn.setVisibility(View.VISIBLE);
						} else {
							mCollectBtn.setVisibility(View.GONE);
						}

					}
				} else {
					mCollectBtn.setVisibility(View.GONE);
					mReplyBtn.setVisibility(View.GONE);
					mDeleateBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mIsSendBrowerFlag = getIntent().getBooleanExtra(
				"album_send_flag", false);
		if (mIsSendBrowerFlag) {
			mReplyBtn.setVisibility(View.GONE);
		}
		mBottomPanel = findViewById(R.id.bottom_panel);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Clears the shared bitmap cache before this album's images start loading.
		AppContext.mBitmapCache.clearCache();
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		mMediaDbUtils = new MediaDbUtils();
		mAlbumDbUtils = new AlbumDbUtils();

		Intent intent = getIntent();
		mCurPosition = intent.getIntExtra("album_position", 0);
		mAlbumTitle = intent.getStringExtra("album_title");
		mAlbumDescribe = intent.getStringExtra("album_describe");
		mIsCanOperate = getIntent().getBooleanExtra(
				"is_canperate", true);

		// The media list arrives serialized in the "medias" extra. A missing or empty list shows a
		// toast and finishes, and the return skips the rest of setup, which all indexes into the
		// list.
		mAllMedias = (List<Media>) getIntent().getSerializableExtra(
				"medias");
		mIsLocalAlbum = getIntent().getBooleanExtra(
				"is_localalbum", false);
		mIsUploadingAlbum = getIntent().getBooleanExtra(
				"album_status", false);
		if (mAllMedias != null && mAllMedias.size() > 0) {
			// Notifying first makes the adapter report the list size before the pager jumps to the
			// requested position.
			mPageViewAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mCurPosition);
		} else {
			ToastUtils.showLongToast(mCurrentActivity,
					R.string.notfind_album);
			finish();
			return;
		}
		mTitleNameView.setText(getString(R.string.album_titledis,
				mCurPosition + 1, mAllMedias.size()));

		initBottomPanel();
		mSettingManager = AppContext.getInstance().mSettingManager;
		// Remote images load at once on Wi-Fi, or on mobile data when the image switch setting is
		// on. With some other connection, a non-local album asks the user first, while a local
		// album carries on showing only files already on disk. With no network at all the activity
		// finishes, even for a local album.
		if (NetUtils.isConnectedWifi(mCurrentActivity)
				|| (NetUtils.isConnectedMobile(mCurrentActivity) && mSettingManager
						.getImageSwitchState())) {
			mIsDisplayImage = true;
		} else {
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				if (!mIsLocalAlbum) {
					showUseMobileNetDialog();
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.album_networkerror_alert);
				finish();
			}
		}
	}

	/**
	 * Applies the same visibility rules as onPageSelected to the starting page, so they hold even
	 * when no page change is reported for it.
	 */
	private void initBottomPanel() {
		if (mIsUploadingAlbum) {
			mBottomPanel.setVisibility(View.GONE);
		} else {
			mBottomPanel.setVisibility(View.VISIBLE);
			if (mIsCanOperate) {
				if (!Config.isTeacher) {
					if (mAllMedias.get(mCurPosition).getPickable()) {
						mCollectBtn.setVisibility(View.VISIBLE);

					} else {
						mCollectBtn.setVisibility(View.GONE);
					}
				}
			} else {
				mCollectBtn.setVisibility(View.GONE);
				mReplyBtn.setVisibility(View.GONE);
				mDeleateBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btn_reply:
			StartCommentActivity();
			break;
		case R.id.btn_collect:
			// Guarded against an empty list. The task receives the list's own Media object, so the
			// pickable flag it clears is the one the pager later reads.
			if (mAllMedias != null && mAllMedias.size() > 0) {
				new CollectTask().execute((Media) mAllMedias.get(mCurPosition));
			}
			break;
		case R.id.btn_download:
			showDownloadPhotoOption();
			break;
		case R.id.dismiss_download:
			// Cancelling makes doInBackground stop at its next chunk and return false; the bar is
			// reset to 0 for the next download.
			mTask.cancel(true);
			mDownloadView.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
			break;
		case R.id.btn_deleate_photo:
			showDeleatePhotoDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the comment screen for the current media with type "photo", plus the album title and
	 * description received from the Intent.
	 */
	public void StartCommentActivity() {
		Intent intent = new Intent(mCurrentActivity, AlbumCommentActivity.class);
		Media media = mAllMedias.get(mCurPosition);
		intent.putExtra("album_comment_media", media);
		intent.putExtra("album_comment_type", "photo");
		intent.putExtra("album_title", mAlbumTitle);
		intent.putExtra("album_describe", mAlbumDescribe);
		startActivity(intent);
	}

	private void showUseMobileNetDialog() {

		// The positive button turns on remote loading and refreshes the adapter, and because
		// getItemPosition returns POSITION_NONE, pages already built are recreated and fetch their
		// URLs. The negative button closes the activity.
		AlertDialog mAlertDialog = new AlertDialog.Builder(mCurrentActivity)
				.create();
		mAlertDialog.setTitle(R.string.album_dialogtitle_browser);
		mAlertDialog.setMessage(getString(R.string.album_dialogcontent_browser));
		mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				mCurrentActivity.getString(R.string.album_goon_brower),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDisplayImage = true;
						mPageViewAdapter.notifyDataSetChanged();
					}
				});
		mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				mCurrentActivity.getString(R.string.btn_dialog_dismiss),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		mAlertDialog.show();

	}

	/**
	 * Builds one page per media from viewpageritem_image_layout and uses the inflated layout
	 * itself as the page key.
	 */
	class PagerViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAllMedias != null ? mAllMedias.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page, which
			// lets deletions and the mobile-data confirmation show on pages already on screen.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public View instantiateItem(View container, final int position) {

			RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.viewpageritem_image_layout, null);
			final ImageView imageView = (ImageView) layout
					.findViewById(R.id.image);
			ProgressBar progressbar = (ProgressBar) layout
					.findViewById(R.id.loading);

			if (!TextUtils.isEmpty(mAllMedias.get(position).getLocalpath())
					&& new File(mAllMedias.get(position).getLocalpath())
							.exists()) {
				progressbar.setVisibility(View.GONE);
				mImageFetcher.loadImage(mAllMedias.get(position).getLocalpath(), imageView,
						R.drawable.albumbrower_thumbnail, true);
			} else {
				if (mIsDisplayImage) {
					mImageLoader.get(mAllMedias.get(position).getUrl(),
							imageView, progressbar);
				}
			}

			((ViewPager) container).addView(layout);
			return layout;
		}
	}

	/**
	 * Runs setKid off the main thread and, when the server reply has code e0000, records the
	 * collected photo locally before the UI is updated.
	 */
	class CollectTask extends AsyncTask<Media, Void, MediaCollectHandler> {

		@Override
		protected MediaCollectHandler doInBackground(Media... params) {
			MediaCollectHandler mMediaCollectHandler = setKid(params[0]);
			if (mMediaCollectHandler != null
					&& mMediaCollectHandler.code
							.equalsIgnoreCase("e0000")) {
				synchronized (params[0]) {
					// Clearing pickable hides the collect button for this page on later
					// selections, and makes setKid refuse a second request for the same media.
					params[0].setPickable(false);
				}
				// The media row is updated and the album data from the reply is inserted. Two
				// broadcasts follow: "refresh_media" with the media and "collect_album" with the
				// returned album.
				mMediaDbUtils.updateMedia(params[0]);
				mAlbumDbUtils.insertAlbum(mMediaCollectHandler.data, true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("refresh_media",
						params[0]);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("refresh_media",
								1048581, bundle);

				Bundle albumbundle = new Bundle();
				albumbundle.putSerializable("collect_album",
						mMediaCollectHandler.data);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("collect_album",
								1048581, albumbundle);
			}

			return mMediaCollectHandler;
		}

		@Override
		protected void onPostExecute(MediaCollectHandler mMediaCollectHandler) {
			super.onPostExecute(mMediaCollectHandler);
			if (mMediaCollectHandler != null
					&& mMediaCollectHandler.code
							.equalsIgnoreCase("e0000")) {
				ToastUtils.showShortToast(
						AlbumBrowerActivity.this,
						R.string.album_collectsuccess);
				mCollectBtn.setVisibility(View.GONE);
			} else {
				ToastUtils.showShortToast(AlbumBrowerActivity.this,
						R.string.album_collectfail);
			}
		}

	}

	/**
	 * Returns null without a request when the media is null or already unpickable. Otherwise it
	 * sends a GET to "album/set_kid" with the media id and type, and parses any non-empty reply
	 * with Gson. It does network I/O, so it is called from CollectTask's background thread.
	 */
	public MediaCollectHandler setKid(Media mMedia) {

		if (mMedia == null || !mMedia.getPickable()) {
			return null;
		}

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_media_id", "" + mMedia.getG_media_id());
		params.put("type", mMedia.getType());
		String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(
				"album/set_kid", params);
		if (!TextUtils.isEmpty(result)) {
			return new Gson().fromJson(result, MediaCollectHandler.class);
		}
		return null;
	}

	/**
	 * Item 0 saves the image already loaded. Item 1 downloads the original by appending
	 * "_origin.jpg" to the media URL, so ".../p1" becomes ".../p1_origin.jpg". The dialog is
	 * created once, but its listener reads mCurPosition at click time, so it acts on the page
	 * shown then.
	 */
	public void showDownloadPhotoOption() {
		String[] arrays = getResources().getStringArray(R.array.download_photo);
		if (mListDialog == null) {
			mListDialog = new AlertDialog.Builder(mCurrentActivity).setItems(
					arrays, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								saveNomalPhoto();
								break;
							case 1:
								mDownloadView.setVisibility(View.VISIBLE);
								mTask = new DownloadTask(mCurrentActivity);
								mTask.execute(mAllMedias.get(mCurPosition)
										.getUrl()
										+ "_origin.jpg");
								break;
							default:
								break;
							}

						}
					}).create();
		}
		if (!mListDialog.isShowing()) {
			mListDialog.show();
		}
	}

	/**
	 * Looks for the bitmap in three places: the fetcher's cache for an existing local file, then
	 * ImageLoader's memory copy of the URL, then the disk-cached bytes decoded here. It runs on
	 * the main thread. The result of insertImageToAllbum alone decides whether the failure toast
	 * appears.
	 */
	private void saveNomalPhoto() {

		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(mAllMedias.get(mCurPosition).getLocalpath())
				&& new File(mAllMedias.get(mCurPosition).getLocalpath())
						.exists()) {
			bitmap = mImageFetcher.getCacheBitmap(mAllMedias.get(mCurPosition)
					.getLocalpath());
		} else {

			String url = mAllMedias.get(mCurPosition).getUrl();

			bitmap = mImageLoader.getBitmap(url);
			if (bitmap == null && !TextUtils.isEmpty(url)) {
				byte[] data = ImageLoader.getDiskCache(mCurrentActivity)
						.getFileBytes(url);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		}
		boolean flag = ImageUtils.insertImageToAllbum(bitmap, mCurrentActivity);
		if (!flag) {
			ToastUtils.showLongToast(mCurrentActivity,
					R.string.tips_download_photo_faile);
		}
	}

	/**
	 * Downloads one image into memory, reports byte progress to the download panel and saves the
	 * decoded bitmap to the album when done.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		private Context context;
		private Bitmap bmp;
		public int fileLength = 0;

		public DownloadTask(Context context) {
			this.context = context;
			// The constructor creates the external cache directory if it is absent before any
			// download starts.
			File cacheDir = new File(ImageLoader.getExternalCacheDir(context)
					.getAbsolutePath());
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			InputStream input = null;
			ByteArrayOutputStream output = null;
			HttpURLConnection connection = null;
			// A partial wake lock keeps the CPU running if the screen turns off during the
			// download; the finally block releases it.
			PowerManager.WakeLock wl = null;
			try {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
						.getName());
				wl.acquire();

				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				// Timeouts are in milliseconds: 5 seconds to connect and 20 seconds per read.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(20000);
				connection.connect();

				// Any status other than 200 counts as a failed download.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				// getContentLength returns -1 when the length is unknown, and then no progress is
				// published.
				fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new ByteArrayOutputStream();
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				// Reads in 4096-byte chunks and checks for cancellation before each chunk is
				// counted.
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						return false;
					}
					total += count;
					if (fileLength > 0) {
						// Publishes the running byte total; after three full chunks that is 12288.
						publishProgress((int) total);
					}
					output.write(data, 0, count);

				}

				// The whole body is buffered in memory and decoded at once. Bytes that do not
				// decode leave bmp null, which onPostExecute still passes to insertImageToAllbum.
				bmp = BitmapFactory.decodeByteArray(output.toByteArray(), 0,
						output.toByteArray().length);
				return true;

			} catch (Exception e) {
				return false;
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
				wl.release();

			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// For example, 12288 of 49152 bytes gives 0.25, so the bar shows 25. The label shows
			// both sizes in KB units through StringUtils.
			float progress = ((float) values[0] / fileLength);
			mProgressInfo.setText(getString(R.string.download_progress_info,
					StringUtils.getKBUnitString(values[0]),
					StringUtils.getKBUnitString(fileLength)));
			mProgressBar.setProgress((int) (100 * progress));

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mDownloadView.setVisibility(View.GONE);
			if (!result
					|| !ImageUtils.insertImageToAllbum(bmp, mCurrentActivity)) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_download_photo_faile);
			}

		}
	}

	/**
	 * Removes the media from the list, refreshes the title with the unchanged mCurPosition,
	 * rebuilds the pages, deletes the database row and broadcasts "albumwall_update" with the
	 * media. For example, deleting at position 1 of 3 leaves a title of 2 of 2. The activity
	 * closes once the list is empty.
	 */
	private void deleatePhoto(Media mMedia) {
		mAllMedias.remove(mMedia);
		mTitleNameView.setText(getString(R.string.album_titledis,
				mCurPosition + 1, mAllMedias.size()));
		mPageViewAdapter.notifyDataSetChanged();
		mMediaDbUtils.deleateMedia(mMedia);
		Bundle bundle = new Bundle();
		bundle.putSerializable("albumbrower_delete_media", mMedia);
		AppContext.getInstance().sendBroadcast("albumwall_update",
				1048581, bundle);
		if (mAllMedias.size() == 0) {
			finish();
		}
	}

	private void showDeleatePhotoDialog() {

		// The confirmation dialog is built once; the negative button only dismisses it.
		if (mDeleatePhotoDialog == null) {
			mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity)
					.setTitle(R.string.dialog_albumwall_photo_delete_title)
					.setMessage(R.string.tips_albumwall_photo_delete)
					.setPositiveButton(R.string.btn_dialog_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The media is picked when the user confirms, and the result
									// handler removes that same media when the reply arrives.
									showProgressDialog();
									new DeletePhotoTask()
											.execute(mAllMedias
													.get(mCurPosition));
								}
							})
					.setNegativeButton(R.string.btn_dialog_dismiss,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
		}
		mDeleatePhotoDialog.show();
	}

	/**
	 * Lazily creates a single progress dialog that stays up until DeletePhotoTask's result
	 * arrives.
	 */
	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setMessage(getString(R.string.tips_photo_in_delete));
		}
		mProgress.show();
	}

	private void dismissProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	/**
	 * Posts the delete request in the background and applies the reply on the main thread through
	 * deleatePhoto.
	 */
	private class DeletePhotoTask extends AsyncTask<Media, Void, String> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in order, so the
		 * result handler sees the media that was sent.
		 */
		private Media mMedia;

		@Override
		protected String doInBackground(Media... params) {
			// The request carries the media id, its album id and media_type "photo".
			TreeMap<String, String> requestParams = new TreeMap<String, String>();
			mMedia = params[0];
			requestParams.put("g_media_id",
					"" + mMedia.getG_media_id());
			requestParams.put("g_album_id",
					"" + mMedia.getG_album_id());
			requestParams.put("media_type", "photo");
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest(
							"album/media/delete", requestParams);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// An empty reply means no usable response, and it is shown as a server error with no
			// local change.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_server_error);
			} else {
				JsonHandler mHandler = new Gson().fromJson(result,
						JsonHandler.class);
				// On "e0000" the confirmed photo is removed locally only while it is still in the
				// list.
				if ("e0000".equalsIgnoreCase(mHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.tips_deletephoto_success);
					if (mAllMedias.contains(mMedia)) {
						deleatePhoto(mMedia);
					} else {
						ToastUtils.showLongToast(mCurrentActivity,
								R.string.tips_delete_photo_exception);
					}
				} else if ("e1006".equalsIgnoreCase(mHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.tips_deletephoto_permissiondeny);
				} else if ("e1007".equalsIgnoreCase(mHandler.code)) {
					deleatePhoto(mMedia);
				}
			}
		}

	}
}
