/*
 * Presents the join-class screen with two join buttons and a title-bar back button, all routed to
 * onClick. Only the back branch acts, closing the screen. startSearchActivity opens
 * SearchSchoolActivity with the caller's search type as an extra.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.utils.UIUtils;

/**
 * 加入班级页面
 */
public class JoinClassActivity extends BaseActivity implements View.OnClickListener {

	private Button joinByClass;
	private Button joinBySchool;
	private TextView mTitleName;

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.bt_join_byclass) {
		} else if (viewId == R.id.bt_join_byschool) {
		} else if (viewId == R.id.back) {
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_aplay_joinclass;
	}

	@Override
	protected void findViewById() {
		joinByClass = (Button) findViewById(R.id.bt_join_byclass);
		joinBySchool = (Button) findViewById(R.id.bt_join_byschool);

		joinByClass.setOnClickListener(this);
		joinBySchool.setOnClickListener(this);

		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
	}

	@Override
	protected void initTitle() {
		// mTitleName is assigned in findViewById, so this depends on that method having run first.
		mTitleName.setText(R.string.title_add_class);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		// Returning false, together with the empty setBroadcastFilter, means this screen lists no
		// broadcast actions.
		return false;
	}

	/**
	 * 启动搜索
	 * 
	 * @param type
	 */
	protected void startSearchActivity(int type) {
		Intent intent = new Intent(mCurrentActivity,
				SearchSchoolActivity.class);
		// The type is forwarded unchanged under "search_type" for SearchSchoolActivity to read.
		intent.putExtra("search_type", type);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

}
