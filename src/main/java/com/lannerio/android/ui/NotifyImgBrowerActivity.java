/*
 * Shows a list of image urls from intent extras in a ViewPager, opening on the given position and
 * titling each page "n of total". The page listener keeps mCurPosition current, and the download
 * and reply actions act on that index and on the message id. Saving the current image tries the
 * loader's memory cache, then its disk cache, and only then downloads it with DownloadTask.
 * DownloadTask writes the file to the external cache and then inserts the bitmap into the album.
 * The adapter reads mAllImgs directly, so the list must be set before notifyDataSetChanged is
 * called.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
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
import com.lannerio.android.R;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.net.handler.MediaCollectHandler;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NotifyImgBrowerActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mBackBtn;
	private View mTitleBar;
	private TextView mTitleNameView;
	private Button mReplyBtn;
	private Button mCollectBtn;
	private Button mDownLoadBtn;
	private Button mDeleateBtn;

	private ViewPager mViewPager;
	/**
	 * Index into mAllImgs of the visible page. The page listener updates it, and saveNormalPhoto
	 * and the download options read it.
	 */
	public int mCurPosition;
	public PagerViewAdapter mPageViewAdapter;
	private List<String> mAllImgs;
	public MediaDbUtils mMediaDbUtils;
	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
	private long messageId;

	private boolean mIsSendBrowerFlag = false;
	protected boolean mIsDisplayImage = false;
	private View mDownloadView;
	private Button mBtnDismiss;
	private ProgressBar mProgressBar;
	private DownloadTask mTask;
	private AlertDialog mListDialog;
	private TextView mProgressInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumbrower_layout;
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
		mCollectBtn.setVisibility(View.GONE);
		mDownLoadBtn = (Button) findViewById(R.id.btn_download);
		mDownLoadBtn.setOnClickListener(this);
		mDeleateBtn = (Button) findViewById(R.id.btn_deleate_photo);
		mDeleateBtn.setOnClickListener(this);
		mDeleateBtn.setVisibility(View.GONE);

		mViewPager = (ViewPager) findViewById(R.id.album_viewpager);
		// The adapter is created before mAllImgs is set, so getCount returns 0 until initData
		// fills the list and notifies it.
		mPageViewAdapter = new PagerViewAdapter();

		mBtnDismiss = (Button) findViewById(R.id.dismiss_download);
		mBtnDismiss.setOnClickListener(this);
		mProgressInfo = (TextView) findViewById(R.id.tv_download_progress_info);

		mDownloadView = findViewById(R.id.download_view);
		mDownloadView.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

		mViewPager.setAdapter(mPageViewAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurPosition = position;
				// Formats the title with a 1-based index, e.g. position 2 in 5 images passes 3 and
				// 5.
				mTitleNameView.setText(getString(R.string.album_titledis, mCurPosition + 1, mAllImgs.size()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Empties the shared bitmap cache before this album's images load.
		AppContext.getInstance().mBitmapCache.clearCache();
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		Intent intent = getIntent();
		mCurPosition = intent.getIntExtra("album_position", 0);
		// Reads the ArrayList stored by putStringArrayListExtra, which is Serializable.
		mAllImgs = (ArrayList<String>) getIntent().getSerializableExtra("medias");
		messageId = intent.getLongExtra("notice_id", 0);
		// A missing or empty list finishes the screen, and the return keeps the title code below
		// from touching that list.
		if (mAllImgs != null && mAllImgs.size() > 0) {
			mPageViewAdapter.notifyDataSetChanged();
			// Called after notifyDataSetChanged so the pager already has pages to move to.
			mViewPager.setCurrentItem(mCurPosition);
		} else {
			finish();
			return;
		}

		mTitleNameView.setText(getString(R.string.album_titledis, mCurPosition + 1, mAllImgs.size()));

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
		int viewid = view.getId();
		if (viewid == R.id.back) {
			onBackPressed();
		} else if (viewid == R.id.btn_reply) {
			// 回复
			startCommentActivity();
		} else if (viewid == R.id.btn_collect) {
			// 收藏
		} else if (viewid == R.id.btn_download) {
			// 下载
			saveNormalPhoto();
		} else if (viewid == R.id.dismiss_download) {
			// cancel(true) interrupts the background thread, and doInBackground also checks
			// isCancelled in its read loop. The panel is then hidden and its progress reset.
			mTask.cancel(true);
			mDownloadView.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
		} else if (viewid == R.id.btn_deleate_photo) {
		}

	}

	/**
	 * Sends a GET to "album/set_kid" with the media id and type only when media is pickable, and
	 * parses a non-empty reply with Gson. It returns null for null or unpickable media or an empty
	 * reply.
	 */
	public MediaCollectHandler setKid(Media media) {
		if (media != null && media.getPickable()) {
			// TreeMap keeps the parameters ordered by key.
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("g_media_id", "" + media.getG_media_id());
			params.put("type", media.getType());
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("album/set_kid", params);
			if (!TextUtils.isEmpty(result)) { return new Gson().fromJson(result, MediaCollectHandler.class); }
		}
		return null;
	}

	/**
	 * 显示下载选项
	 * */
	public void showDownloadPhotoOption() {
		String[] arrays = getResources().getStringArray(R.array.download_photo);
		// The dialog is built once and reused on later calls.
		if (mListDialog == null) {
			mListDialog = new AlertDialog.Builder(mCurrentActivity).setItems(arrays,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								saveNormalPhoto();
								break;
							case 1:
								mDownloadView.setVisibility(View.VISIBLE);
								mTask = new DownloadTask(mCurrentActivity);
								// Option 1 downloads a separate file named after the current url,
								// e.g. ".../p1" becomes ".../p1_origin.jpg".
								mTask.execute(mAllImgs.get(mCurPosition) + "_origin.jpg");
								break;
							}

						}
					}).create();
		}
		if (!mListDialog.isShowing()) {
			mListDialog.show();
		}
	}

	private void saveNormalPhoto() {
		String url = mAllImgs.get(mCurPosition);
		Bitmap bitmap = mImageLoader.getBitmap(url);
		if (bitmap == null) {
			byte[] data = ImageLoader.getDiskCache(mCurrentActivity).getFileBytes(url);
			if (data != null && data.length > 0) {
				// decodeByteArray returns null for bytes it cannot decode, which sends control to
				// the network download below.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		if (bitmap != null) {
			// 保存图片
			boolean flag = ImageUtils.insertImageToAllbum(bitmap, mCurrentActivity);
			if (flag) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_success);
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
			}

		} else {
			// 从网络下载图片
			new DownloadTask(mCurrentActivity).execute(url);
		}
	}

	class PagerViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (mAllImgs != null) ? mAllImgs.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of
			// keeping existing views.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public View instantiateItem(View container, int position) {
			// Each page inflates a fresh layout, and ImageLoader fills its image and is given the
			// page's progress bar.
			RelativeLayout layout = (RelativeLayout) mLayoutInflater
					.inflate(R.layout.viewpageritem_image_layout, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.image);
			ProgressBar progressbar = (ProgressBar) layout.findViewById(R.id.loading);
			mImageLoader.get(mAllImgs.get(position), imageView, progressbar);
			((ViewPager) container).addView(layout);
			return layout;
		}

	}

	/**
	 * Downloads one url into the fixed file "lannerio.jpg" in the external cache, so each download
	 * overwrites the last. The result is true only when the bytes received match the reported
	 * length, or any bytes arrived when no length was reported.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		public int fileLength;
		private String filepath;
		private Context context;

		public DownloadTask(Context context) {
			this.fileLength = 0;
			this.context = context;
			File cacheDir = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath());
			// The directory must exist before FileOutputStream can create the file.
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			filepath = (ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + "lannerio.jpg");
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			Boolean result = false;
			long total = 0;
			// take CPU lock to prevent CPU from going off if the user presses
			// the power button during download
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running during the transfer; the finally block
			// releases it on every path.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();
			try {
				URL url = new URL(urls[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return result;
				// might be -1: server did not report the length
				fileLength = connection.getContentLength();
				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(filepath);
				byte data[] = new byte[4096];
				long count;
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) return result;
					// total counts the bytes written, which is checked against fileLength
					// afterwards.
					total += count;
					output.write(data, 0, (int) count);
				}
			} catch (Exception e) {
				// Any exception yields false; the finally block still closes the streams,
				// disconnects and releases the wake lock.
				return result;
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException ignored) {
				}

				if (connection != null) connection.disconnect();
				wl.release();
			}
			// Example: length 1000 with 1000 bytes read is true; length -1 with 512 bytes read is
			// true; length 1000 with 600 bytes read is false.
			if (fileLength == total || (fileLength < 0 && total > 0)) {
				result = true;
			} else {
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Decodes the same file doInBackground wrote.
				Bitmap bitmap = BitmapFactory.decodeFile(filepath);
				// 保存图片
				boolean flag = ImageUtils.insertImageToAllbum(bitmap, mCurrentActivity);
				if (flag) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_success);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
			}
		}
	}

	private void startCommentActivity() {
		Intent replyIntent = new Intent(getApplicationContext(), NotifyCommentActivity.class);
		// messageId is 0 when the "notice_id" extra was missing.
		replyIntent.putExtra("notice_id", messageId);
		startActivity(replyIntent);
	}

}
