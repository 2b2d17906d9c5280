/*
 * Plays one audio URL at a time on a single lazily created MediaPlayer that is kept across plays.
 * play() either toggles the current URL or resets the player and prepares the new URL
 * asynchronously. onPrepared starts playback if it is still wanted, and onCompletion marks the
 * end. Setup exceptions and onError both go through onPlayError, which returns to idle but reports
 * completion. Position and duration read 0 until prepared.
 */
package com.lannerio.android.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 单个音频的播放：play(url) 对同一地址在播放/暂停之间切换，对新地址从头开始播放。
 */
public class MediaPlayerHelper implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "MediaPlayerHelper";
	private static MediaPlayerHelper sInstance;

	private MediaPlayer mMediaPlayer;
	private String mCurrentUrl;
	private boolean mIsPrepared = false;
	// 准备完成后是否立即开始 (准备期间再次 play 表示暂停)
	private boolean mStartWhenPrepared = false;
	private boolean mIsCompletion = false;

	private MediaPlayerHelper() {
	}

	public static synchronized MediaPlayerHelper getInstance() {
		if (sInstance == null) {
			sInstance = new MediaPlayerHelper();
		}
		return sInstance;
	}

	private MediaPlayer getMediaPlayer() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
		}
		return mMediaPlayer;
	}

	public void play(String url) {
		if (url == null) {
			return;
		}
		if (url.equals(mCurrentUrl)) {
			if (!mIsPrepared) {
				// Until preparation ends, each repeat call flips whether onPrepared starts
				// playback. A second tap cancels the autostart; a later play then starts it,
				// because the player is prepared but not playing.
				mStartWhenPrepared = !mStartWhenPrepared;
				return;
			}
			// mMediaPlayer is non-null here, because mCurrentUrl is only set after getMediaPlayer
			// has created the player.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				// 播放完后再点从头开始
				if (mIsCompletion) {
					mMediaPlayer.seekTo(0);
				}
				// Cleared before start, so isCompletion reads false while the replay runs.
				mIsCompletion = false;
				mMediaPlayer.start();
			}
			return;
		}
		MediaPlayer player = getMediaPlayer();
		// reset returns the player to idle, so setDataSource is legal whether it was playing,
		// paused or preparing another URL. The flags are cleared so position queries give 0 until
		// the new onPrepared.
		player.reset();
		mIsPrepared = false;
		mIsCompletion = false;
		mCurrentUrl = url;
		try {
			player.setDataSource(url);
			// Set only after setDataSource succeeds. If it throws, onPlayError clears mCurrentUrl,
			// so retrying the same URL starts over instead of toggling.
			mStartWhenPrepared = true;
			player.prepareAsync();
		} catch (IOException e) {
			LogUtils.e(TAG, e.toString());
			onPlayError();
		} catch (IllegalStateException e) {
			LogUtils.e(TAG, e.toString());
			onPlayError();
		} catch (IllegalArgumentException e) {
			LogUtils.e(TAG, e.toString());
			onPlayError();
		}
	}

	/**
	 * 停止播放并清空当前地址
	 */
	public void resetMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		mCurrentUrl = null;
		mIsPrepared = false;
		mStartWhenPrepared = false;
		mIsCompletion = false;
	}

	public boolean isCompletion() {
		return mIsCompletion;
	}

	public int getCurrentPosition() {
		return mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getMediaDuration() {
		return mIsPrepared ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsPrepared = true;
		if (mStartWhenPrepared) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mIsCompletion = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.e(TAG, "onError what = " + what + " extra = " + extra);
		onPlayError();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/**
	 * 出错后回到空闲状态，并报告为播放结束，界面据此复位
	 */
	private void onPlayError() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		mCurrentUrl = null;
		mIsPrepared = false;
		mStartWhenPrepared = false;
		mIsCompletion = true;
	}
}
