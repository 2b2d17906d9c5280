package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.lannerio.android.R;
import com.lannerio.android.bean.CameraInfo;

/**
 * 摄像头直播播放界面：播放 CameraInfoListActvity 传入的 "camerainfo" 的监控视频地址 url
 */
public class VideoViewPlayingActivity extends BaseActivity {

	private VideoView mVideoView;

	private CameraInfo mCameraInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_videoviewplaying_layout;
	}

	@Override
	protected void findViewById() {
		mVideoView = (VideoView) findViewById(R.id.videoview);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mCameraInfo = (CameraInfo) getIntent().getSerializableExtra("camerainfo");
		mVideoView.setVideoURI(Uri.parse(mCameraInfo.url));
		mVideoView.start();
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}
}
