/*
 * Hosts the question-and-answer screen as three tabs: newest, mine and search. The first two both
 * run QaFragment and differ only by tab tag, which QaFragment reads to pick its request parameter
 * and cache type; the third runs QaSearchFragment. In the title bar, the ask button opens a
 * question screen for teachers or parents, and the logo button opens the main tabs activity.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.ui.AskActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.ParentAskActivity;
import com.lannerio.android.utils.UIUtils;

/**
 * 问答tab界面
 */
public class QaTabsFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * These tags become the child fragments' tags, which QaFragment compares against.
	 */
	public static final String TAG_TAb_NEW = "tag_new";
	public static final String TAG_TAb_MINE = "tag_mine";
	public static final String TAG_TAb_SEARCH = "tag_search";
	
	/** 标题 **/
	private TextView mTitleName;
	/** 提问按钮 **/
	private Button mAskBtn;

	private FragmentTabHost mTabHost;

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_qa_tab;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		mTitleName = (TextView) viewcontainer.findViewById(R.id.title_name);
		mTabHost = (FragmentTabHost) viewcontainer.findViewById(R.id.tabhost);
		mAskBtn = (Button) viewcontainer.findViewById(R.id.jz_ask);
		mAskBtn.setVisibility(View.VISIBLE);
		mAskBtn.setOnClickListener(this);
		
		ImageButton goCaihong = (ImageButton) viewcontainer.findViewById(R.id.jz_go_caihong_logo);
		goCaihong.setVisibility(View.VISIBLE);
		goCaihong.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.jz_qa_title);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// setup must run before any addTab; the tab fragments go into the R.id.content container
		// under the child fragment manager.
		mTabHost.setup(mCurrentActivity, getChildFragmentManager(), R.id.content);
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_NEW).setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_news)),
				QaFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_MINE).setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_mine)),
				QaFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_SEARCH).setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_search)),
				QaSearchFragment.class, null);

		// 设置Tab标题的选择器
		TabWidget mtab = mTabHost.getTabWidget();
		// Only tab views that contain a standard title TextView get the selector background.
		for (int i = 0; i < mtab.getChildCount(); i++) {
			View v = mtab.getChildAt(i);
			TextView tv =(TextView)v.findViewById(android.R.id.title);
			if (tv!=null)
			{
				v.setBackgroundResource(R.drawable.jz_tab_fragment_selector);
			}
		}

	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
	}
	
	@Override
	protected boolean registerReceiver() {
		// Returning false means this fragment asks for no receiver, so its filter stays empty.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.jz_ask:
				startAskActivity();
				break;
			case R.id.jz_go_caihong_logo:
				Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
			default:
				break;
		}
	}
	
	private void startAskActivity() {
		Intent intent;
		// Config.isTeacher picks AskActivity for teachers and ParentAskActivity otherwise.
		if(Config.isTeacher) {
			intent = new Intent(mCurrentActivity, AskActivity.class);
		}
		else {
			intent = new Intent(mCurrentActivity, ParentAskActivity.class);
		}
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
}
