/*
 * Lets the user title, describe and publish a newly captured album, either a set of photos or one
 * video with its capture image. initData picks the mode from the "allpics" extra. Photos go to
 * AlbumViewPager; otherwise a looping MediaPlayer is prepared once the SurfaceView's surface
 * exists. The publish scope titles come from the database, or from a resource array of
 * "title|scope" pairs, with the default title moved to the front; a single-choice dialog changes
 * mPublishScopeIndex. Sending requires a title. It saves the album locally, broadcasts it, starts
 * UploadService with it and finishes. Back either shows mQuitDialog in video mode or returns the
 * album to CameraActivity.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.PublishScope;
import com.lannerio.android.db.common.PublishScopeDbUtils;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.ui.widget.AlbumViewPager;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendAlbumActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, DialogFactory.WarningDialogListener {
	private EditText mTitleView;
	private EditText mTextView;
	private  AlbumViewPager mAlbumViewPager ;
	private Button mBtnSend;
	private Album mAlbum;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mHolder;
	private SurfaceView mSurfaceView;
	/**
	 * Set by init. It decides whether back shows mQuitDialog or goes straight back to the camera.
	 */
	boolean mIsVideoAlbumType = false;
	/**
	 * True only after a data source was accepted, so prepareAsync runs once, on the first
	 * surfaceCreated after init.
	 */
	private boolean mPrepareNeeded = false;
	private TextView mPublishScope;
	private Dialog mPublishScopeDialog;
	/**
	 * Maps each scope title shown to the user to the scope value stored on the album.
	 */
	private Map<String, String> mDefaultScopes;
	/**
	 * Keys of mDefaultScopes, with the default scope's title moved to index 0 by sortScopes;
	 * mPublishScopeIndex indexes this array.
	 */
	private String[] mDefaultScopeTitles;
	private int mPublishScopeIndex = 0;
	PublishScopeClickListener mPublishScopeClickListener = new PublishScopeClickListener();
	private String mCurrentScope;
	private Dialog mQuitDialog;
	private ImageButton back_button;
	private TextView title_name;
	private List<String> allPicPaths;
	private String videoPath;//视频地址
	private String videodirpath;
	private String captureImgPath;
	private AlbumDbUtils mAlbumDbUtils;
	private PublishScopeDbUtils mPublishSopeDbutils;
	private Button mLimits;
	/**
	 * Class id from the account manager, copied onto the album when it is sent.
	 */
	private int claseId=0;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_sendalbum_layout;
	}

	@Override
	protected void findViewById() {
		mTitleView = (EditText) findViewById(R.id.et_title);
		mTextView = (EditText) findViewById(R.id.et_text);
		mAlbumViewPager=(AlbumViewPager) findViewById(R.id.pager_photos);
		mBtnSend = (Button) findViewById(R.id.send);
		mBtnSend.setOnClickListener(this);
		mBtnSend.setVisibility(View.VISIBLE);
		title_name=(TextView) findViewById(R.id.title_name);
	    back_button = (ImageButton)findViewById(R.id.back);
		back_button.setVisibility(View.VISIBLE);
		back_button.setOnClickListener(this);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_preview);
		mPublishScope = (TextView) findViewById(R.id.tv_publishscope);
		mPublishScope.setOnClickListener(this);

		// Both previews get the same size value, the screen width less UIUtils.dip2px of 20; only
		// one of the two is visible at a time.
		UIUtils.setViewSize(mSurfaceView, (AppContext.getInstance().mScreenWidth
				- UIUtils.dip2px(mCurrentActivity, 20f )));
		UIUtils.setViewSize(mAlbumViewPager, (AppContext.getInstance().mScreenWidth
				- UIUtils.dip2px(mCurrentActivity, 20f )));
		
	}
	
	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_allbum_publish);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData(Bundle savedInstanceState) {
		mAlbumDbUtils = new AlbumDbUtils();
		allPicPaths = getIntent().getStringArrayListExtra("allpics");
		// A non-null "allpics" list means photo mode. Otherwise the video path and capture image
		// extras are read and the quit dialog is built, since only video mode shows it.
		if (allPicPaths != null) {
			mAlbum = Album.getLocalAlbumByLocalMedia(allPicPaths);
			init(false);
		} else {
			mQuitDialog = DialogFactory.createWarningDialog(
					mCurrentActivity, 0, R.string.common_alert,
					R.string.camera_alertdialg_sendalbumwarning,
					R.string.common_goonedit, R.string.camera_video_rerecord,
					0, 0, this, true);
			videoPath = getIntent().getStringExtra("album_media_video_path");
			captureImgPath = getIntent()
					.getStringExtra("album_media_video_capture");
			mAlbum = Album.getLocalAlbumByLocalMedia(videoPath, captureImgPath);
			init(true);
		}
		// The map is created after init and filled by initPublishScope. Because mPublishScopeIndex
		// is still 0, the label then shows the title sortScopes put first.
		mDefaultScopes = new HashMap<String, String>();
		mPublishSopeDbutils = new PublishScopeDbUtils();
		initPublishScope();
		mPublishScope.setText(mDefaultScopeTitles[mPublishScopeIndex]);
		claseId = AppContext.getInstance().mAccountManager.getClassId();
	}
	


	@SuppressWarnings("deprecation")
	public void init(boolean isVideo) {
		mIsVideoAlbumType = isVideo;
		if (isVideo) {
			mSurfaceView.setVisibility(View.VISIBLE);
			mAlbumViewPager.setVisibility(View.GONE);
			// The player is created only once; calling init(true) again keeps the existing player
			// and its data source.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				try {
					// Without media no data source is set and mPrepareNeeded stays false, so
					// surfaceCreated never prepares the player.
					if(mAlbum!=null && mAlbum.data.size()>0) {
					mMediaPlayer.setDataSource(mAlbum.data.get(0)
							.getLocalpath());
					mPrepareNeeded = true;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(true);
				mHolder = mSurfaceView.getHolder();

				// Preparation waits for the surface callback so the player has a display to render
				// to.
				mHolder.addCallback(this);
				// SURFACE_TYPE_PUSH_BUFFERS is a deprecated constant, which is why the method
				// suppresses deprecation warnings.
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			// Tapping the preview toggles playback
			mSurfaceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
						} else {
							mMediaPlayer.start();

						}
					}
				}

			});

		} else {
			mSurfaceView.setVisibility(View.GONE);
			mAlbumViewPager.setVisibility(View.VISIBLE);
			// Photo mode hands the album's media list to the pager and marks it as local; a null
			// album leaves the pager empty.
			if(mAlbum!=null ){
				mAlbumViewPager.setMediaList(mAlbum.data);
				mAlbumViewPager.setIsLocal(true);
				mAlbumViewPager.isUploading(true);
			}
		
			
		}
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// The action is added to the filter in setBroadcastFilter, and receiving it closes this
		// screen.
		if ("send_album_delete_all_photo".equalsIgnoreCase(action)) {
			finish();
		}
	}
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("send_album_delete_all_photo");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.send) {
			// The title is required; an empty title only shows a toast and nothing is saved.
			if (!TextUtils.isEmpty(mTitleView.getText().toString())) {
				mAlbum.setTitle(mTitleView.getText().toString());
				mAlbum.setText(mTextView.getText().toString());
				// 将相册发布对应得scope添加到需要插入数据库的相册对象中
				mAlbum.setScope(mDefaultScopes.get(
						mDefaultScopeTitles[mPublishScopeIndex]));
				// The photo count comes from the pager's media list and is left unchanged when
				// that list is null.
				if(mAlbumViewPager.mAllMedias !=null)
				mAlbum.setNumbers(mAlbumViewPager.mAllMedias.size());
				mAlbum.resetMediaClentId();
				mAlbum.setClase_id(claseId);
				// The same mAlbum object is stored in the database, put in the broadcast bundle,
				// and passed to UploadService in the intent.
				mAlbumDbUtils.insertAlbum(mAlbum, true);
				// 发送本地添加相册事件
				Bundle bundle = new Bundle();
				bundle.putSerializable("albums", mAlbum);
				AppContext.getInstance().sendBroadcast("send_allbum",
						1048581, null);
				AppContext.getInstance().sendBroadcast("addlocal_album",
						1048581, bundle);
				Intent intent = new Intent(this, UploadService.class);
				intent.putExtra("album", mAlbum);
				startService(intent);
				AppContext.getInstance().getBroadcast()
						.sendBroadcast("album_save", 1048581);
				// Disabling the button before finishing ignores a second tap while the activity
				// closes.
				mBtnSend.setEnabled(false);
				finish();
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.album_titlenotnull);
			}

		}  else if (id == R.id.tv_publishscope) {
			showPublishScopeDialog(mPublishScopeIndex);
		} else if (id == R.id.back) {
			// The on-screen back button behaves like the system back key: the quit dialog for
			// video, the camera for photos.
			if (mIsVideoAlbumType) {
				mQuitDialog.show();
			} else {
				backToCameraActivity();
		}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Seeking to 1 ms after preparation positions the video without calling start, so playback
		// waits for a tap on the preview.
		mMediaPlayer.seekTo(1);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// The holder callback is registered only in video mode, so mMediaPlayer is non-null here.
		// The display is attached on every surface creation, but preparation happens only the
		// first time.
		mMediaPlayer.setDisplay(mSurfaceView.getHolder());

		if (mPrepareNeeded) {
			mPrepareNeeded = false;
			mMediaPlayer.prepareAsync();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onWarningDialogOK(int id) {

	}

	@Override
	public void onWarningDialogCancel(int id) {
		// The quit dialog's cancel action closes this screen; OK and middle leave it open for
		// further editing.
		finish();
	}

	@Override
	public void onWarningDialogMiddle(int id) {

	}

	@Override
	public void onBackPressed() {
		if (mIsVideoAlbumType) {
			mQuitDialog.show();
		} else {
			backToCameraActivity();
			// In photo mode the album is first sent back to CameraActivity, and then the default
			// back handling also runs.
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released and nulled here because it holds native resources that would
		// otherwise outlive the activity.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private class PublishScopeClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mPublishScopeIndex = which;
			mPublishScope.setText(mDefaultScopeTitles[which]);
			// mCurrentScope records the chosen value, but send looks the scope up again from
			// mDefaultScopes by mPublishScopeIndex.
			mCurrentScope = mDefaultScopes.get(mDefaultScopeTitles[which]);
			mPublishScopeDialog.dismiss();
		}
	}

	private void initPublishScope() {
		List<PublishScope> mScopes = mPublishSopeDbutils
				.queryAllPublishScope();
		// Stored scopes take precedence; the resource defaults are used only when the query
		// returns null or an empty list.
		if (mScopes != null && mScopes.size() > 0) {
			for (PublishScope scope : mScopes) {
				mDefaultScopes.put(scope.getTitle(), scope.getScope());
			}
		} else {
			// Each default entry is "title|scope"
			String mPubScope[] = getResources().getStringArray(
					R.array.album_defaultscopes);
			for (String pub : mPubScope) {
				// split takes a regex, so the pipe is escaped. An entry "A|b" gives title A and
				// scope b, and a repeated title keeps the last scope seen.
				String values[] = pub.split("\\|");
				mDefaultScopes.put(values[0], values[1]);
			}
		}

		// Passing an empty array lets toArray allocate a String[] of the right size. HashMap key
		// order is unspecified, which is why sortScopes follows.
		mDefaultScopeTitles = new String[0];
		mDefaultScopeTitles = mDefaultScopes.keySet().toArray(
				mDefaultScopeTitles);
		sortScopes();

	}

	private void showPublishScopeDialog(int defaultchecked) {
		if (mPublishScopeDialog != null && mPublishScopeDialog.isShowing()) {
			mPublishScopeDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setSingleChoiceItems(mDefaultScopeTitles, defaultchecked,
				mPublishScopeClickListener);
		mPublishScopeDialog = builder.create();
		mPublishScopeDialog.show();
	}

	// 因为采用自动逻辑方式，会导致默认选中项不是第零项，所以发布范围排列时需要判断一下
	private void sortScopes() {
		// Finds the last title equal to album_defaultscope and swaps it with index 0, so [A, B,
		// Default] becomes [Default, B, A]. If it is absent, tempIndex stays 0 and the order is
		// unchanged.
		String defaultScope = getString(R.string.album_defaultscope);
		int tempIndex = 0;
		for (int i = 0; i < mDefaultScopeTitles.length; i++) {
			if (mDefaultScopeTitles[i].equals(defaultScope)) {
				tempIndex = i;
			}
		}
		if (tempIndex != 0) {
			mDefaultScopeTitles[tempIndex] = mDefaultScopeTitles[0];
			mDefaultScopeTitles[0] = defaultScope;
		}
	}

	public void backToCameraActivity() {
		// Carries the current album back to CameraActivity. FLAG_ACTIVITY_SINGLE_TOP reuses an
		// existing instance only when it is already at the top of the task.
		Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
		intent.putExtra("album", mAlbum);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		finish();
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
		
	}
}
