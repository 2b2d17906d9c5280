/*
 * Eagerly created singleton around one MediaPlayer that starts playback itself once asynchronous
 * preparation finishes and releases the player when a track ends.
 */
package com.lannerio.android.manager;

import android.media.MediaPlayer;

/**
 * 音频播放管理器
 *
 */
public class HomeWorkMediaPlayManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{
	private MediaPlayer mMediaPlayer;
	
	enum Status {
		IDLE, PREPARING, PREPARED, STOPPED, ERROR, PAUSE, COMPLETED, PLAYING, NEXT
	}
	
	private static HomeWorkMediaPlayManager instance = new HomeWorkMediaPlayManager();
	
	public static HomeWorkMediaPlayManager getInstance(){
		return instance;
	}
	
	/**
	 * 私有的构造方法
	 */
	
	private HomeWorkMediaPlayManager(){
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, so an error also ends in
		// release.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mMediaPlayer.release();
	}

}
