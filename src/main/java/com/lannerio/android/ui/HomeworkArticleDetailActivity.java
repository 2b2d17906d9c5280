/*
 * Shows one homework item under a title bar with three tabs, each hosting HomeWorkArticleFragment.
 * initData reads the serialized Homework from the launching intent, sets up the FragmentTabHost
 * and adds the tabs, all sharing one bundle that carries that Homework. initTitle then writes the
 * homework's title into the header. The back button closes the screen, and registerReceiver
 * returns false with an empty filter.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.Homework;
import com.lannerio.android.ui.fragment.HomeWorkArticleFragment;

public class HomeworkArticleDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView mTitleName;
	private FragmentTabHost mTabHost;
	/**
	 * The three tags are what tell the tabs apart inside the host, since every tab uses the same
	 * fragment class and the same arguments.
	 */
	public static final String TAG_TAb_SAY="tag_say";
	public static final String TAG_TAb_TOGETHER="tag_together";
	public static final String TAG_TAb_SKILL="tag_skill";
	private Homework homework;
	
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		if(viewId==R.id.back){
			finish();
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.jz_activity_homowork_detail_tab;
	}

	@Override
	protected void findViewById() {
		mTitleName=(TextView) findViewById(R.id.title_name);
		mTabHost = (FragmentTabHost) findViewById(R.id.homework_tabhost);
		View back=findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initTitle() {
		// Reads homework, which only initData assigns; if this ran before initData, homework would
		// be null and this line would throw.
		mTitleName.setText(homework.title);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Expects the intent to carry extras with the key "homework"; getExtras returns null when
		// there are no extras, and this call would then throw.
		homework = (Homework)getIntent().getExtras().getSerializable("homework");
		// setup has to come before any addTab call; realtabcontent is the container where the
		// selected tab's fragment is shown.
		mTabHost.setup(mCurrentActivity, getSupportFragmentManager(),R.id.realtabcontent);
		
		// This single Bundle goes to all three tabs, so every fragment gets the same Homework
		// under the same key.
		Bundle bundle=new Bundle();
		bundle.putSerializable("homework", homework);
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_SAY).  
				setIndicator(getString(R.string.jz_homeworkdetail_tab_say)),
                HomeWorkArticleFragment.class,bundle);
		
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_TOGETHER)  
				.setIndicator(getString(R.string.jz_homeworkdetail_tab_together)),
				HomeWorkArticleFragment.class,bundle);
		
		mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_SKILL)  
				.setIndicator(getString(R.string.jz_homeworkdetail_tab_skill)),
				HomeWorkArticleFragment.class,bundle);
	
		TabWidget mtab = mTabHost.getTabWidget();

		// Gives each tab indicator that has a title TextView the selector background; an indicator
		// without one keeps its default look.
		for(int i=0 ; i<mtab.getChildCount(); i++){
		  View v = mtab.getChildAt(i);
		  TextView tv = (TextView) v.findViewById(android.R.id.title);
		  if(tv!=null){
			  v.setBackgroundResource(R.drawable.jz_tab_fragment_selector);
		  }
		}  
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	

}
