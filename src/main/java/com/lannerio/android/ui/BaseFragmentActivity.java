package com.lannerio.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lannerio.android.AppContext;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.utils.ImageLoader;

/**
 * 带 Fragment 的界面基类，初始化顺序与 BaseActivity 相同
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements DataBroadcast.DataBroadcasterListener {

	private BroadcastReceiver receiver;

	protected Activity mCurrentActivity;

	protected ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentActivity = this;
		if (registerReceiver()) {
			receiver = getDataBroadcast().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getDataBroadcast().registerReceiver(receiver, filter);
		}
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			setContentView(layoutId);
		}
		findViewById();
		initData(savedInstanceState);
		initTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registerReceiver()) {
			getDataBroadcast().unregisterReceiver(receiver);
		}
	}

	protected abstract int getLayoutId();

	protected abstract void findViewById();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initTitle();

	protected abstract boolean registerReceiver();

	protected abstract void setBroadcastFilter(IntentFilter filter);

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
	}

	private DataBroadcast getDataBroadcast() {
		return AppContext.getInstance().getBroadcast();
	}
}
