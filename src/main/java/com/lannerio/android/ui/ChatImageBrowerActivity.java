/*
 * Shows the images of a group chat in a swipeable pager and lets the user save the current image
 * to the device gallery. The image list and starting index are read from the group chat database
 * in a background task. When it finishes, the adapter is refreshed and the pager jumps to that
 * image. Each page shows the local file if one exists; otherwise it loads the URL, but only once
 * remote display is allowed by the network check or by the user in a dialog. Saving uses a local
 * or cached copy, or re-downloads the image with a progress panel. Delete and collect tasks send
 * server requests and broadcasts.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.db.common.Image;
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

public class ChatImageBrowerActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Null until QueryImageChatTask finishes; getCount treats null as zero pages, so the pager is
	 * empty until then.
	 */
	private List<Image> mAllImages;
	
	/**
	 * Index into mAllImages of the page on screen, seeded from the query result and then updated
	 * by onPageSelected; saving and downloading both use it to pick the image.
	 */
	public int mCurPosition = 0;

	private boolean mIsSendBrowerFlag = false;
	private ImageButton mBackBtn;
	private View mTitleBar;
	private TextView mTitleNameView;
	private Button mReplyBtn;
	private Button mCollectBtn;

	private Button mDownLoadBtn;

	private Button mDeleateBtn;
	private ViewPager mViewPager;

	private ImageFetcher mImageFetcher;
	private AlertDialog mListDialog;

	private ProgressDialog mProgress;
	
	/**
	 * Gates remote loading in instantiateItem: a page without a local file gets no image request
	 * while this is false.
	 */
	protected boolean mIsDisplayImage = false;

	private ImageLoader mImageLoader;
	/**
	 * While true, initData skips the mobile network dialog even when a network is present.
	 */
	private boolean mIsLocalAlbum = false;

	private TextView mProgressInfo;

	private ProgressBar mProgressBar;

	private Button mBtnDismiss;

	private View mDownloadView;

	private LayoutInflater mLayoutInflater;

	private SettingManager mSettingManager;
	public MediaDbUtils mMediaDbUtils;
	
	private AlbumDbUtils mAlbumDbUtils;
	/**
	 * Read by initBottomPanel; true hides the whole bottom toolbar.
	 */
	private boolean mIsUploadingAlbum = false;
	private View mBottomPanel;


	private GroupsChatDbUtils mGroupsChatDbUtils;

	public PagerViewAdapter mPageViewAdapter;

	/**
	 * Latest download started from the option dialog; the dismiss button cancels it.
	 */
	private DownloadTask mTask;

	private AlertDialog mDeleatePhotoDialog;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_chatimage_brower_layout;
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
		// Teachers get no delete button.
		if(Config.isTeacher){
			mDeleateBtn.setVisibility(View.GONE);
		}

		mViewPager = (ViewPager) findViewById(R.id.album_viewpager);
		mPageViewAdapter = new PagerViewAdapter();
		mImageFetcher = AppContext.getInstance().mImageFetcher;

		mBtnDismiss = (Button) findViewById(R.id.dismiss_download);
		mBtnDismiss.setOnClickListener(this);

		mProgressInfo = (TextView) findViewById(R.id.tv_download_progress_info);
		
		mDownloadView = findViewById(R.id.download_view);
		mDownloadView.setVisibility(View.GONE);
		
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		// The adapter is attached before any data exists; it reports zero pages until the query
		// fills mAllImages.
		mViewPager.setAdapter(mPageViewAdapter);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		// Keeps the title in sync as the user swipes; positions are zero-based, so the third of
		// five images passes 3 and 5 to the title format.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurPosition = position;
				mTitleNameView.setText(getString(R.string.album_titledis,
						mCurPosition + 1, mAllImages.size()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});


		// When the intent carries this flag as true, the reply button is hidden.
		mIsSendBrowerFlag = getIntent().getBooleanExtra("album_send_flag", false);
		if (mIsSendBrowerFlag) {
			mReplyBtn.setVisibility(View.GONE);
		} 
		
		mBottomPanel = findViewById(R.id.bottom_panel);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Clears the shared bitmap cache before this browser starts loading its own images.
		AppContext.getInstance().mBitmapCache.clearCache();
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = new ImageLoader(mCurrentActivity,-1);
		mMediaDbUtils = new MediaDbUtils();
		mAlbumDbUtils = new AlbumDbUtils();

		mGroupsChatDbUtils=new GroupsChatDbUtils();
		// Without a serialized group chat in the intent no query runs, and the pager stays empty.
		GroupsChat gChat=(GroupsChat) getIntent().getSerializableExtra("groupschat");
		if(gChat!=null){
			new QueryImageChatTask().execute(gChat);
		}

		mSettingManager = AppContext.getInstance().mSettingManager;
		// Wi-Fi, or mobile data with the image switch on, enables display at once; any other
		// connection asks via dialog unless this is a local album; with no network at all the flag
		// stays false, so only pages with local files show an image.
		if (NetUtils.isConnectedWifi(mCurrentActivity)
				|| (NetUtils.isConnectedMobile(mCurrentActivity) && mSettingManager
						.getImageSwitchState())) {
			mIsDisplayImage = true;
		} else {
			if (NetUtils.hasNetwork(mCurrentActivity) && !mIsLocalAlbum) {
				showUseMobileNetDialog();
			}
		}
	}

	/**
	 * 初始化底部Panel, 如果是上传中的相册，那么直接隐藏底部工具条
	 */
	private void initBottomPanel() {
		// Called from QueryImageChatTask.onPostExecute, so the panel state is applied only after
		// the image list has loaded.
		if (mIsUploadingAlbum) {
			mBottomPanel.setVisibility(View.GONE);
		} else {
			mBottomPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.back) {
			onBackPressed();
		} else if (vId == R.id.btn_reply || vId == R.id.btn_collect) {
		} else if (vId == R.id.btn_download) {
			showDownloadPhotoOption();
		} else if (vId == R.id.dismiss_download) {
			// cancel(true) interrupts the download; AsyncTask then calls onCancelled instead of
			// onPostExecute, so the panel must be hidden and the bar reset here.
			mTask.cancel(true);
			mDownloadView.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
		}else if (vId == R.id.btn_deleate_photo) {
			showDeleatePhotoDialog();
		}
	}

	/**
	 * 使用移动网络，弹出Dialog
	 */
	private void showUseMobileNetDialog() {
		// Positive choice turns on remote display and notifies the adapter; because
		// getItemPosition returns POSITION_NONE, every page is rebuilt and starts loading its URL.
		// Negative choice closes the browser.
		AlertDialog mAlertDialog = new AlertDialog.Builder(mCurrentActivity)
				.create();
		mAlertDialog.setTitle(R.string.album_dialogtitle_browser);
		mAlertDialog.setMessage(getString(R.string.album_dialogcontent_browser));
		mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mCurrentActivity.getString(R.string.album_goon_brower),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsDisplayImage = true;
						mPageViewAdapter.notifyDataSetChanged();
					}
				});
		mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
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
	 * Sends a blocking GET to album/set_kid with the media id and type, so it must run off the UI
	 * thread, as CollectTask does. Returns the parsed reply, or null when the media is null, not
	 * pickable, or the response is empty.
	 */
	public MediaCollectHandler setKid(Media media) {
		if (media != null && media.getPickable()) {
			TreeMap<String,String> params = new TreeMap<String, String>();
			params.put("g_media_id", media.getG_media_id()+"");
			params.put("type", media.getType());
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("album/set_kid", params);
			if (!TextUtils.isEmpty(result)) {
				return new Gson().fromJson(result, MediaCollectHandler.class);
			}
		}
		return null;
	}

	/**
	 * The option list is built once and reused; index 0 saves from a local or cached copy, index 1
	 * downloads the original URL with progress, and other indexes do nothing.
	 */
	public void showDownloadPhotoOption() {
		String[] arrays = getResources().getStringArray(R.array.download_photo);
		if (mListDialog == null) {
			mListDialog = new AlertDialog.Builder(mCurrentActivity).setItems(
					arrays, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0 :
									saveNomalPhoto();
									break;
								case 1:
									mDownloadView.setVisibility(View.VISIBLE);
									// A new task is created for each download, since an AsyncTask
									// instance can execute only once.
									mTask = new DownloadTask(mCurrentActivity);
									mTask.execute(mAllImages.get(mCurPosition).getUrl());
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
	 * 保存普通图片，首先看本地是否存在，否则从缓存中获取，保存失败则提示用户
	 */
	private void saveNomalPhoto() {
		// Sources are tried in order: the local file through ImageFetcher, then the loader's
		// memory cache by URL, then the disk cache bytes decoded here. All of this runs on the UI
		// thread. When every source misses, bitmap is still null when passed on, and a false
		// return shows the failure toast.
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(mAllImages.get(mCurPosition).getLocalpath())
				&& new File(mAllImages.get(mCurPosition).getLocalpath())
				.exists()) {
			bitmap = mImageFetcher.getCacheBitmap(mAllImages.get(mCurPosition)
					.getLocalpath());
		} else {
			String url = mAllImages.get(mCurPosition).getUrl();
			bitmap = mImageLoader.getBitmap(url);

			if (bitmap == null && !TextUtils.isEmpty(url)) {
				byte[] data = ImageLoader.getDiskCache(mCurrentActivity).getFileBytes(url);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
				}
			}
		}
		final boolean flag = ImageUtils.insertImageToAllbum(bitmap,
				mCurrentActivity);
		if (!flag) {
			ToastUtils.showLongToast(mCurrentActivity,
					R.string.tips_download_photo_faile);
		}
	}

	/**
	 * Computes both the starting index and the image list off the UI thread and applies them
	 * together in onPostExecute.
	 */
	class QueryImageChatTask extends AsyncTask<GroupsChat,Void,List<Image>>{

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders these two calls,
		 * so the value is visible.
		 */
		private int position=0;
		@Override
		protected List<Image> doInBackground(GroupsChat... params) {
			GroupsChat gChat=params[0];
			position=mGroupsChatDbUtils.getImageChatPosition(gChat);
			return  mGroupsChatDbUtils.queryAllImageChat(gChat);
		}

		@Override
		protected void onPostExecute(List<Image> result) {
			// On a null or empty result the browser shows a toast and finishes; the title line
			// below still runs and shows a count of zero.
			mCurPosition=position;
			mAllImages=result;
			if(mAllImages==null||mAllImages.size()<=0){
				ToastUtils.showLongToast(mCurrentActivity, R.string.notfind_album);
				finish();
			}else{
				mPageViewAdapter.notifyDataSetChanged();
				// Jumping after notifyDataSetChanged ensures the target page exists in the
				// adapter.
				mViewPager.setCurrentItem(mCurPosition, true);
			}
			mTitleNameView.setText(getString(R.string.album_titledis,mCurPosition + 1, mAllImages == null ? 0 : mAllImages.size()));
			initBottomPanel();
		}

	}


	/**
	 * Posts a photo delete for the media and album ids. Handled replies: empty means server error,
	 * e0000 success, e1006 permission denied, e1007 not found; other codes show nothing.
	 */
	private class DeletePhotoTask
	extends AsyncTask<Media, Void, String> {
		@Override
		protected String doInBackground(Media... params) {
			TreeMap<String,String> requestParams = new TreeMap<String, String>();
			Media mMedia = params[0];
			requestParams.put("g_media_id", mMedia.getG_media_id()+"");
			requestParams.put("g_album_id", mMedia.getG_album_id()+"");
			requestParams.put("media_type", "photo");
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("album/media/delete", requestParams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog opened from the delete confirmation is closed whatever the
			// outcome.
			dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
			} else {
				JsonHandler mHandler = new Gson().fromJson(result,JsonHandler.class);
				if ("e0000".equalsIgnoreCase(mHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_deletephoto_success);
					// After a successful delete, a second toast appears if the current index now
					// lies past the end of the list.
					if (mCurPosition >= mAllImages.size()) {
						ToastUtils.showLongToast(mCurrentActivity,R.string.tips_delete_photo_exception);
					}
				} else if ("e1006".equalsIgnoreCase(mHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_deletephoto_permissiondeny);
				} else if ("e1007".equalsIgnoreCase(mHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_deletephoto_notfound);
				}
			}
		}
	}

	/**
	 * Each page object is its inflated layout. POSITION_NONE forces all pages to be recreated on
	 * every notifyDataSetChanged, which is how deletions and display-flag changes reach pages
	 * already on screen.
	 */
	class PagerViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAllImages != null ? mAllImages.size() : 0 ;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public View instantiateItem(View container, int position) {
			// Inflated without a parent because it is added to the pager by hand below.
			final RelativeLayout layout = (RelativeLayout) mLayoutInflater
					.inflate(R.layout.viewpageritem_image_layout, null);
			final ImageView imageView = (ImageView) layout.findViewById(R.id.image);
			final ProgressBar progressbar = (ProgressBar) layout.findViewById(R.id.loading);
			// A readable local file wins and the spinner is hidden; otherwise the URL is requested
			// only when display is allowed, leaving the page with its spinner until then.
			if (!TextUtils.isEmpty(mAllImages.get(position).getLocalpath())
					&& new File(mAllImages.get(position).getLocalpath()).exists()) {
				progressbar.setVisibility(View.GONE);
				mImageFetcher.loadImage(mAllImages.get(position).getLocalpath(),
						imageView, R.drawable.albumbrower_thumbnail, true);
			} else {
				if(mIsDisplayImage){
					mImageLoader.get(mAllImages.get(position).getUrl(), imageView, progressbar);
				}
			}
			((ViewPager) container).addView(layout);
			return layout;
		}
	}

	/**
	 * Removes the item, updates the title and pages, deletes the media from the database, and
	 * broadcasts albumwall_update with the media so other screens can refresh. The browser closes
	 * once the list is empty.
	 */
	private void deleatePhoto(Media mMedia) {
		mAllImages.remove(mMedia);
		mTitleNameView.setText(getString(R.string.album_titledis,mCurPosition + 1, mAllImages.size()));
		mPageViewAdapter.notifyDataSetChanged();
		mMediaDbUtils.deleateMedia(mMedia);
		Bundle bundle = new Bundle();
		bundle.putSerializable("albumbrower_delete_media", mMedia);
		AppContext.getInstance().sendBroadcast("albumwall_update", 1048581, bundle);
		if (mAllImages.size() == 0) {
			finish();
		}
	}

	private void showDeleatePhotoDialog() {
		// The confirmation dialog is built once; confirming shows the delete progress dialog.
		if (mDeleatePhotoDialog == null) {
			mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_albumwall_photo_delete_title)
					.setMessage(R.string.tips_albumwall_photo_delete).setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							showProgressDialog();
						}
					}).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
		}
		mDeleatePhotoDialog.show();
	}
	
	/**
	 * The dialog is created once and reused; DeletePhotoTask.onPostExecute dismisses it.
	 */
	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setMessage(getString(R.string.tips_photo_in_delete));
		}
		mProgress.show();
	}
	
	/**
	 * 结束对话框
	 */
	private void dismissProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
	
	/**
	 * Collects a media item: setKid runs in the background. On e0000 the media is marked not
	 * pickable and saved, the returned album is stored, and refresh_media and collect_album
	 * broadcasts go out; the UI thread then toasts and hides the collect button.
	 */
	class CollectTask extends AsyncTask<Media, Void, MediaCollectHandler> {

		@Override
		protected MediaCollectHandler doInBackground(Media... params) {
			MediaCollectHandler handler = setKid(params[0]);
			if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
				synchronized (params[0]) {
					params[0].setPickable(false);
				}
				mMediaDbUtils.updateMedia(params[0]);
				mAlbumDbUtils.insertAlbum(handler.data, true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("refresh_media",params[0]);
				AppContext.getInstance().getBroadcast().sendBroadcast("refresh_media", 1048581,bundle);
				Bundle albumbundle = new Bundle();
				albumbundle.putSerializable("collect_album",handler.data);
				AppContext.getInstance().getBroadcast().sendBroadcast("collect_album", 1048581,albumbundle);
			}
			return handler;
		}

		@Override
		protected void onPostExecute(
				MediaCollectHandler result) {
			super.onPostExecute(result);
			if (result != null && result.code.equalsIgnoreCase("e0000")) {
				ToastUtils.showShortToast(ChatImageBrowerActivity.this, R.string.album_collectsuccess);
				mCollectBtn.setVisibility(View.GONE);
			} else {
				ToastUtils.showShortToast(ChatImageBrowerActivity.this, R.string.album_collectfail);
			}
		}

	}

	/**
	 * Downloads the whole image into memory, decodes it, and hands the bitmap to the gallery
	 * insert in onPostExecute.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		private Context context;
		private Bitmap bmp;

		public int fileLength = 0;

		public DownloadTask(Context context) {
			this.context = context;
			// Creates the image loader's external cache directory if it is missing.
			File file = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath());
			if(!file.exists()){
				file.mkdirs();
			}
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			InputStream input = null;
			ByteArrayOutputStream output = null;
			HttpURLConnection connection = null;
			// A partial wake lock keeps the CPU running during the transfer; the finally block
			// releases it on every exit, including the early returns.
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = powerManager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();

			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				// Gives up after 5 seconds connecting or 20 seconds without data.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(20000);
				connection.connect();

				// Any status other than 200 ends the task as a failure, which shows the failure
				// toast.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}

				// getContentLength is -1 when the server sends no length; then no progress is
				// published and the bar stays at zero.
				fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new ByteArrayOutputStream();

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						return false;
					}
					// Progress is the running byte total, not a percentage; onProgressUpdate
					// divides it by fileLength.
					total += count;
					// publishing the progress....
					if (fileLength > 0)
						publishProgress((int) (total));
					output.write(data, 0, count);
				}
				bmp = BitmapFactory.decodeByteArray(output.toByteArray(), 0,
						output.toByteArray().length);
			} catch (Exception e) {
				// Any exception, such as a bad URL or a dropped connection, counts as a failed
				// download.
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
				wakeLock.release();
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// For example, 409600 of 1024000 bytes gives 0.4, so the bar is set to 40.
			float result = (float) progress[0] / this.fileLength;
			mProgressInfo.setText(getString(R.string.download_progress_info,
					StringUtils.getKBUnitString(progress[0]),
					StringUtils.getKBUnitString(fileLength)));
			mProgressBar.setProgress((int) (result * 100));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mDownloadView.setVisibility(View.GONE);
			// Short-circuit order means the gallery insert is tried only after a successful
			// download; either failure shows the same toast.
			if (!result
					|| !ImageUtils.insertImageToAllbum(bmp, mCurrentActivity)) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_download_photo_faile);
			}
		}
	}

}
