package com.lannerio.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lannerio.android.AppContext;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.utils.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 界面基类：onCreate 中依次注册广播、设置布局、绑定控件、初始化数据和标题
 */
public abstract class BaseActivity extends Activity implements DataBroadcast.DataBroadcasterListener {

	private BroadcastReceiver receiver;

	protected Activity mCurrentActivity;

	protected ThreadPoolManager mThreadPooManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentActivity = this;
		// registerReceiver() must return the same value here and in onDestroy.
		if (registerReceiver()) {
			receiver = getDataBroadcast().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getDataBroadcast().registerReceiver(receiver, filter);
		}
		// A layout id of 0 leaves the content to the subclass.
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			setContentView(layoutId);
		}
		findViewById();
		initData(savedInstanceState);
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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

	public void clearCache() {
	}

	private DataBroadcast getDataBroadcast() {
		return AppContext.getInstance().getBroadcast();
	}
}
