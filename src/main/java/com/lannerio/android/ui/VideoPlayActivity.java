/*
 * Plays the video at the "video_path" extra in a VideoView after a network check, and can delete
 * an album video through the server. initData plays at once on Wi-Fi, or on mobile data when the
 * video switch setting allows it. On any other network it asks through a dialog, and with no
 * network it closes with a toast. mPositionWhenPaused is shared by onPause, continuePlay, the
 * delete click and the completion listener, so playback can resume where it stopped. Deletion runs
 * from the confirm dialog to the progress dialog, then DeleteVideoTask, then a broadcast and
 * finish.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

/**
 * 视频播放界面
 * 
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

	/** video path **/
	public String mVideoPath;
	public VideoView mVideoView;

	private Media mVideoMedia;
	ProgressDialog mDialog;
	/**
	 * Playback position in milliseconds. A value above zero tells continuePlay to seek there, -1
	 * marks a position already used, and 0 (set on completion) means nothing to resume.
	 */
	private int mPositionWhenPaused;
	private SettingManager mSettingManager;
	private AlertDialog mDeleatePhotoDialog;// 删除视频时候的对话框

	private ProgressDialog mProgress;// 提交进度对话框

	@Override
	protected int getLayoutId() {
		return R.layout.activity_videoplay_layout;
	}

	@Override
	protected void findViewById() {
		mVideoView = (VideoView) findViewById(R.id.videoview);
		TextView mDeleteTv = (TextView) findViewById(R.id.btn_delete);
		// The delete button starts hidden, but its click listener is still attached and leads to
		// showDeleatVideoDialog.
		mDeleteTv.setVisibility(View.GONE);
		mDeleteTv.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mDialog = new ProgressDialog(mCurrentActivity);
		mVideoPath = getIntent().getStringExtra("video_path");
		// May be null; in that case the delete click does nothing.
		mVideoMedia = (Media) getIntent().getSerializableExtra(
				"album_media_video");

		mSettingManager = AppContext.getInstance().mSettingManager;
		// 第一步 网络检查
		if (!NetUtils.isConnectedWifi(mCurrentActivity)) {
			if (NetUtils.isConnectedMobile(mCurrentActivity)
					&& mSettingManager.getVedioSwitchState()) {
				// 允许使用移动网络播放视频
				initVideoPlayer();
			} else {
				// Example: on mobile data with the switch off, hasNetwork is true, so the dialog
				// appears. "Continue" calls initVideoPlayer and "dismiss" finishes.
				if (NetUtils.hasNetwork(this)) {
					// 提示使用移动网络
					showUseMobileNetDialog();
				} else {
					// 无网络可用
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.tips_no_network);
					finish();
				}
			}
		} else {
			// 使用wifi
			initVideoPlayer();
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
	protected void onResume() {
		super.onResume();
		continuePlay();
	}

	/**
	 * Seeks and restarts only for a saved position above zero, then sets it to -1 so a later
	 * resume does not seek back again. For example, after a pause at 12000 ms, onResume seeks to
	 * 12000 and starts. On the first resume the field is still 0, so nothing happens here and
	 * onPrepared starts playback instead.
	 */
	public void continuePlay() {
		if (mPositionWhenPaused > 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved before pausing so continuePlay can restore it.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	private void showUseMobileNetDialog() {
		AlertDialog mAlertDialog = new AlertDialog.Builder(mCurrentActivity)
				.create();
		mAlertDialog.setTitle(R.string.video_play);
		mAlertDialog.setMessage(getString(R.string.tips_use_mobile_net_playvedio));
		mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mCurrentActivity
				.getString(R.string.btn_dialog_goon_play),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initVideoPlayer();
					}
				});
		mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mCurrentActivity
				.getString(R.string.btn_dialog_dismiss),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		mAlertDialog.show();
	}

	public void initVideoPlayer() {
		mDialog.setTitle(getString(R.string.video_play));
		mDialog.setMessage(getString(R.string.video_buffering));
		mDialog.setIndeterminate(false);
		mDialog.show();
		// The buffering dialog stays up until onPrepared or onError dismisses it. Cancelling it
		// runs onBackPressed, which leaves the screen and stops playback.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
		// Failures while parsing or setting the URI are logged, an error toast is shown and the
		// screen closes.
		try {
			MediaController mediacontroller = new MediaController(this);
			mediacontroller.setAnchorView(mVideoView);
			Uri video = Uri.parse(mVideoPath);
			mVideoView.setMediaController(mediacontroller);
			mVideoView.setVideoURI(video);
		} catch (Exception e) {
			Log.e("Error", String.valueOf(e.getMessage()));
			e.printStackTrace();
			mDialog.dismiss();
			ToastUtils.showLongToast(VideoPlayActivity.this,
					R.string.video_playerror);
			finish();
			return;
		}
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback begins only once the media is prepared, and the buffering dialog closes
				// at the same moment.
				mDialog.dismiss();
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mDialog.dismiss();
				ToastUtils.showLongToast(VideoPlayActivity.this,
						R.string.video_playerror);
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// A value of 0 keeps continuePlay from seeking or restarting while the screen
				// finishes.
				mPositionWhenPaused = 0;
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:// 删除按钮
			// The position is saved and playback paused first, so choosing cancel in the dialog
			// can resume from the same spot through continuePlay.
			if (mVideoMedia != null) {
				// 暂停播放
				mPositionWhenPaused = mVideoView.getCurrentPosition();
				mVideoView.pause();
				// 弹出对话框确认删除当前视频
				showDeleatVideoDialog();
			}
			break;
		default:
			break;
		}
	}

	private void showDeleatVideoDialog() {
		// Built once and reused. Confirming shows the progress dialog and runs DeleteVideoTask on
		// mVideoMedia; cancelling resumes playback.
		if (mDeleatePhotoDialog == null) {
			mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity)
					.setTitle(R.string.dialog_albumwall_video_delete_title)
					.setMessage(R.string.tips_albumwall_video_delete)
					.setPositiveButton(R.string.btn_dialog_sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showProgressDialog();
									new DeleteVideoTask()
											.execute(mVideoMedia);
								}
							})
					.setNegativeButton(R.string.btn_dialog_dismiss,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									continuePlay();
								}
							}).create();
		}
		mDeleatePhotoDialog.show();
	}

	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setTitle(R.string.dialog_albumwall_photo_delete_title);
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
	 * 删除视频
	 * 
	 */
	private class DeleteVideoTask extends AsyncTask<Media, Void, String> {
		/**
		 * Posts the media and album ids of the single Media argument, with media_type video, to
		 * album/media/delete and returns the raw reply string.
		 */
		@Override
		protected String doInBackground(Media... params) {
			TreeMap<String, String> requestParams = new TreeMap<String, String>();
			Media mMedia = params[0];
			requestParams.put("g_media_id", "" + mMedia.getG_media_id());
			requestParams.put("g_album_id", "" + mMedia.getG_album_id());
			requestParams.put("media_type", "video");
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("album/media/delete",
							requestParams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog closes first in every case. After that, an empty reply shows a
			// server error toast. Code e0000 (case ignored) removes the video, e1006 shows a
			// permission toast, and any other code gives no feedback.
			dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_server_error);
				return;
			}

			JsonHandler mHandler = new Gson().fromJson(result, JsonHandler.class);
			if ("e0000".equalsIgnoreCase(mHandler.code)) {
				deleateVideo(mVideoMedia);
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_deletephoto_success);
			} else if ("e1006".equalsIgnoreCase(mHandler.code)) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_deletephoto_permissiondeny);
			}
		}
	}

	/**
	 * 删除视频
	 * 
	 */
	private void deleateVideo(Media mMedia) {
		// Broadcasts the deleted Media as albumwall_update under the key albumbrower_delete_media,
		// then closes the player.
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("albumbrower_delete_media", mMedia);
		AppContext.getInstance().sendBroadcast("albumwall_update",
				1048581, // 通知相册墙视频被删除
				mBundle);
		finish();
	}
}
