/*
 * Shows a class's kids as a list, filling it first from the local database and then from a
 * "class/kids" network request sent on every resume. The response arrives as a "class_kids"
 * broadcast. onReceive passes a successful one to handleResult, which refreshes the list and
 * writes the kids back to the database on a background task. A tips view over default_page reports
 * loading, empty, network and server states. Tapping a row opens KidInfoActivity for that kid, and
 * the title bar's setting button opens SettingActivity.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.KidsRecordHandler;
import com.lannerio.android.ui.adapter.KidsRecordAdapter;
import com.lannerio.android.utils.ImageLoader;

import java.util.List;

public class KidsRecordActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {   
	private KidsRecordAdapter mAdapter;
	private View view;
	private TextView titleName;
	private ListView lv_content;
	private View default_page;
	private ImageButton settingButton;
	
	public ImageLoader mImageLoader;
	public KidRecordDbUtils mDbUtils;
	private AppTipsManager mAppTipsManager;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_kids_record;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This reads mAdapter and mAppTipsManager, so initData must have created both before any
		// resume.
		if(mAdapter.getCount() > 0) {
			mAppTipsManager.showTips(4, -1, true);
		}
		getRecords();
	}

	@Override
	protected void findViewById() {
		view = findViewById(R.id.title_bar);
		titleName = (TextView) view.findViewById(R.id.title_name);
		settingButton = (ImageButton) view.findViewById(R.id.setting);
		lv_content = (ListView) findViewById(R.id.lv_content);
		default_page = findViewById(R.id.default_page);
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_kids_record);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setOnClickListener(this);
	}

	
	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		mAdapter = new KidsRecordAdapter(mCurrentActivity, mImageLoader);
		mDbUtils = new KidRecordDbUtils();
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		
		// Cached kids are shown at once so the list is not blank while the request runs. A null or
		// empty result leaves the adapter empty and shows the loading tip instead.
		List<Kid> kids = mDbUtils.queryAllDatas();
		if(kids != null && kids.size() > 0) {
			mAdapter.addDatas(kids, -1);
		}else {
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("class_kids");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int token, Bundle bundle) {
		super.onReceive(action, token, bundle);
		if (action.equals("class_kids")) {
			// Only token 1048581 is handled as a result carrying a KidsRecordHandler under
			// "class_kids_key". Any other token on this action is reported as a network error, and
			// the last tip argument is true only when rows are already listed.
			if (token == 1048581) {
				KidsRecordHandler handler = (KidsRecordHandler) bundle
						.get("class_kids_key");
				handleResult(handler);
			} else {
				if(mAdapter.getCount() == 0) {
					mAppTipsManager.showTips(2,
							R.string.tips_network_error, false);
				}else {
					mAppTipsManager.showTips(2,
							R.string.tips_network_error, true);
				}
				
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, KidInfoActivity.class);
		// Passes the kid's id, not the object, as the "kid" extra.
		intent.putExtra("kid", mAdapter.getItem(position).getId());
		startActivity(intent);
		
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	/**
	 * 获取班级的宝宝信息
	 **/
	private void getRecords() {
		AppContext.getInstance().mNetManager.sendGetRequest("class/kids", null);
	}

	
	/** 处理结果 */
	private void handleResult(KidsRecordHandler handler) {
		if (handler.code.equals("e0000")) {
			if (mAdapter.getCount() > 0) {
				mAppTipsManager.showTips(4, -1, false);
				// A new adapter replaces the old one, so the server data takes the place of the
				// cached rows instead of being appended after them.
				mAdapter = new KidsRecordAdapter(mCurrentActivity, mImageLoader);
				mAdapter.addDatas(handler.data, -1);
				lv_content.setAdapter(mAdapter);
				new UpdateDbAsyncTask().execute(handler.data);
			} else {
				// With no rows yet, the server rows can be added to the existing adapter. An empty
				// server list shows the no-kids tip, and the database task still runs, looping
				// over nothing.
				if (handler.data.size() > 0) {
					mAppTipsManager.showTips(4, -1, false);
					mAdapter.addDatas(handler.data, -1);
					mAdapter.notifyDataSetChanged();
				} else {
					mAppTipsManager.showTips(3,
							R.string.tips_kidsrecord_null, false);
				}
				new UpdateDbAsyncTask().execute(handler.data);
			}
		} else {
			// Follows the same rule as the network-error case: the last argument is true only when
			// the list already has rows.
			if(mAdapter.getCount() == 0) {
				mAppTipsManager.showTips(5,
						R.string.tips_server_error, false);
			}else {
				mAppTipsManager.showTips(5,
						R.string.tips_server_error, true);
			}
		}

	}
	
	//更新本地班级数据
	private class UpdateDbAsyncTask extends AsyncTask<List<Kid>, Void, Void> {

		@Override
		protected Void doInBackground(List<Kid>... params) {
			// Only the first list passed to execute is read, and each kid is written with
			// updateKidInfo off the main thread.
			for(Kid bean : params[0]) {
				mDbUtils.updateKidInfo(bean);
			}
			return null;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			Intent intent = new Intent(mCurrentActivity, SettingActivity.class);
			startActivity(intent);
			break;

		}
		
	}
}
