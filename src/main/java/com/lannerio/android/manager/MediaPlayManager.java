/*
 * Plays the tracks of an album through one static MediaPlayer owned by a lazily created singleton,
 * keeping its own Status alongside the player. play sets the data source via updateAlbumAndTrack
 * and calls prepareAsync. onPrepared then starts playback, and onCompletion resets the player and
 * prepares the album's next track or ends the run. Status changes reach the audio panel through
 * sendBroadCastByStatus, and the per-track isCurrentPlayingTrack flags are kept in step by pause,
 * start and the callbacks.
 */
package com.lannerio.android.manager;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.db.jz.MediaAlbumTrack;

import java.io.IOException;

public class MediaPlayManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

	private static MediaPlayer mMediaPlayer;
	private static MediaPlayManager mMediaPlayManager;
	private MediaAlbum mMediaAlbum;

	/**
	 * Set on every play call and never cleared here.
	 */
	public boolean hasPlayed = false;
	enum Status {
		IDLE, PREPARING, PREPARED, STOPPED, ERROR, PAUSE, COMPLETED, PLAYING, NEXT
	}
	/* default status is IDLE*/
	private Status mCurrentStatus = Status.IDLE;

	private MediaPlayManager() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public static MediaPlayManager getInstance() {
		if (mMediaPlayManager == null) {
			mMediaPlayManager = new MediaPlayManager();
		}
		return mMediaPlayManager;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The reset below returns the player to idle, which MediaPlayer requires before
		// setDataSource can take the next track's URL.
		mCurrentStatus = Status.COMPLETED;

		/**
		 * 播放完成后，需要播放专辑下面的下一首歌曲
		 **/
		mMediaPlayer.reset();
		/** 获取专辑的下一首Track */
		MediaAlbumTrack mNextTrack = mMediaAlbum.getNextTrack();
		// A next track goes through the same setDataSource and prepareAsync path as play, so
		// onPrepared starts it; NEXT is not broadcast here. With no next track, the last track's
		// flag is cleared and COMPLETED is sent.
		if (mNextTrack != null) {
			updateAlbumAndTrack(mMediaAlbum, mNextTrack);
			mCurrentStatus = Status.NEXT;
			try {
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
				sendBroadCastByStatus(mCurrentStatus);
			}
		}else{
			if(getMediaAlbum().getCurrentPlayingTrack() != null){
				getMediaAlbum().getCurrentPlayingTrack().isCurrentPlayingTrack = false;
			}
			sendBroadCastByStatus(mCurrentStatus);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion afterwards, which then replaces
		// ERROR with COMPLETED or NEXT.
		mCurrentStatus = Status.ERROR;
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.start();
		mCurrentStatus = Status.PLAYING;
		// Relies on updateAlbumAndTrack having set the current track before prepareAsync.
		mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = true;
		sendBroadCastByStatus(mCurrentStatus);
	}

	public void play(MediaAlbum album, MediaAlbumTrack track) {		
		hasPlayed = true;
		
		/**
		 * 如果当前播放的Album音频和当前播放的Track音频跟新的一样
		 */
		if (mMediaAlbum != null && mMediaAlbum.getCurrentPlayingTrack() != null && mMediaAlbum.getCurrentPlayingTrack().equals(track)
				&& (mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack || mCurrentStatus == Status.PAUSE)) {
			/**
			 * 当前正在播放，那么就暂停播放，反之，就开始播放
			 */
			if (mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack && mMediaPlayer.isPlaying()) {
				// The same track toggles: it pauses only if it is flagged as playing and the
				// player agrees, and otherwise start() resumes, which does nothing unless the
				// status is PAUSE. Example: for a paused track the status goes PAUSE to PLAYING,
				// and the broadcast carries is_audio_same.
				pause();
			} else {
				start();
			}
			sendBroadCastByStatus(mCurrentStatus);
			return;
		} else {
			/**
			 * 更新状态
			 */
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// Reset is skipped only from IDLE; from any other status the player goes back to idle
			// so a new data source can be set.
			if (mCurrentStatus != Status.IDLE) {
				mMediaPlayer.reset();
				mCurrentStatus = Status.IDLE;
			}
		}
		/**
		 * 如果当前的Track和Album还没有设置，则设置Album数据源
		 * 第一次播放或者播放一个新的音频
		 */
		try {
			updateAlbumAndTrack(album, track);
			// Status becomes PREPARING only after prepareAsync returns; an exception from either
			// call is recorded as ERROR and broadcast.
			mMediaPlayer.prepareAsync();
			mCurrentStatus = Status.PREPARING;
		} catch (Exception e) {
			mCurrentStatus = Status.ERROR;
			e.printStackTrace();
			sendBroadCastByStatus(mCurrentStatus);
		}
	}

	/**
	 * 停止播放
	 */
	public void stop(){
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mCurrentStatus = Status.STOPPED;
		}
	}
	/**
	 * 暂停播放
	 */
	public void pause() {
		// Clearing the track flag makes a later play() of the same track take the resume path
		// through PAUSE instead of the pause path.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentStatus = Status.PAUSE;
			if(mMediaAlbum.getCurrentPlayingTrack() != null){
				mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = false;
			}
		}
	}

	/**
	 * 从暂停状态恢复播放
	 */
	public void start() {
		// Only resumes from PAUSE; after STOPPED or COMPLETED nothing happens and a new play()
		// call is needed.
		if (mCurrentStatus == Status.PAUSE) {
			mMediaPlayer.start();
			mCurrentStatus = Status.PLAYING;
			if(mMediaAlbum.getCurrentPlayingTrack() != null){
				mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = true;
			}
		}
	}

	/**
	 * 是否停止
	 * @return
	 */
	public boolean isStopped() {
		return mCurrentStatus == Status.STOPPED;
	}

	/**
	 * 是否暂停
	 * @return
	 */
	public boolean isPaused() {
		return mCurrentStatus == Status.PAUSE;
	}
	
	/**
	 * 更新Album和Track
	 *
	 */
	public void updateAlbumAndTrack(MediaAlbum mediaAlbum, MediaAlbumTrack track) {
		// With a null album or track nothing changes. A failed setDataSource sets ERROR, but the
		// album and track are still switched. The old album is reset before the new one is stored,
		// so passing the same album resets it and then marks the new track.
		if (track != null && mediaAlbum != null) {
			try {
			    if(!TextUtils.isEmpty(track.audio_url)){
			        mMediaPlayer.setDataSource(track.audio_url);
			    }
			} catch (IllegalArgumentException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			} catch (SecurityException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				mCurrentStatus = Status.ERROR;
				e.printStackTrace();
			}
			
			if (mMediaAlbum != null) {
				mMediaAlbum.resetPlayStatus();
			}
			mMediaAlbum = mediaAlbum;
			mMediaAlbum.setCurrentPlayingTrack(track);
		}
	}

	/**
	 * 切换到专辑的下一首歌曲
	 */
	private void updateNextTrack() {
		MediaAlbumTrack nextTrack = mMediaAlbum.getNextTrack();
		if (nextTrack != null) {
			updateAlbumAndTrack(mMediaAlbum, nextTrack);
		}
	}

	/**
	 * 是否正在播放
	 * @return
	 */
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	/**
	 * 当前正在播放的Album
	 * @return
	 */
	public MediaAlbum getMediaAlbum() {
		return mMediaAlbum;
	}
	
	/**
	 * Each handled status sends one boolean extra with the same action and code, and only while an
	 * album is set. ERROR sends the same is_completed flag as COMPLETED, and PREPARING, PREPARED
	 * and STOPPED send nothing.
	 */
	private void sendBroadCastByStatus(Status status) {
		if (status == Status.IDLE) {
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_display_audiopanel", true);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast(
								"display_audiopanel_fragment",
								1048581,
								bundle);
			}
		} else if (status == Status.NEXT){
			 if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
	                Bundle bundle = new Bundle();
	                bundle.putBoolean("is_force_animation", true);
	                AppContext
	                        .getInstance()
	                        .getBroadcast()
	                        .sendBroadcast(
	                                "display_audiopanel_fragment",
	                                1048581,
	                                bundle);
	            }
		}else if (status == Status.PLAYING || status == Status.PAUSE) {
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				/** 当前有播放或者暂停 改变图标 **/
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_audio_same", true);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast(
								"display_audiopanel_fragment",
								1048581,
								bundle);
			}
		} else if (status == Status.COMPLETED) {
		    if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
		        Bundle bundle = new Bundle();
		        bundle.putBoolean("is_completed", true);
		        AppContext
		                .getInstance()
		                .getBroadcast()
		                .sendBroadcast(
		                        "display_audiopanel_fragment",
		                        1048581,
		                        bundle);
            }
		}else if(status == Status.ERROR){
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_completed", true);
                AppContext
                        .getInstance()
                        .getBroadcast()
                        .sendBroadcast(
                                "display_audiopanel_fragment",
                                1048581,
                                bundle);
            }
		}
		
	}
}
