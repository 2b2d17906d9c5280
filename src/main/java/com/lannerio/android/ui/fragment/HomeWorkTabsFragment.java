/*
 * Hosts two HomeWorkFragment tabs in a child container, one per category, and toggles the selected
 * state of their two buttons. The child fragment's tag is the category text, which
 * HomeWorkFragment reads as its category, so switching tabs means replacing the child with a new
 * fragment under the other tag. The current tag and selected button id are saved in
 * onSaveInstanceState and restored in initData, where an already restored child is shown instead
 * of a second one being added.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lannerio.android.R;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.utils.UIUtils;

/**
 *
 * 自定义tab组件的fragment
 *
 */
public class HomeWorkTabsFragment extends BaseFragment implements
		View.OnClickListener {
	private Button mLifeBtn, mOutdoorsBtn;
	/**
	 * Also serves as the category text passed to the child fragment through its tag.
	 */
	private String currentShowingFragmentTag = "爱生活";
	private FragmentManager fm;
	private static final String STATE_SHOWING_TAG = "state_showing_tag";
	private static final String STATE_SHOW_BTN_ID = "state_show_btn_id";

	@Override
	protected void findViewById(View viewcontainer) {
		viewcontainer.findViewById(R.id.title_name).setVisibility(View.GONE);
		viewcontainer.findViewById(R.id.jz_homework_tab).setVisibility(
				View.VISIBLE);
		mLifeBtn = (Button) viewcontainer.findViewById(R.id.bt_life);
		mLifeBtn.setOnClickListener(this);
		mOutdoorsBtn = (Button) viewcontainer.findViewById(R.id.bt_outdoors);
		mOutdoorsBtn.setOnClickListener(this);
		ImageButton goCaihong = (ImageButton) viewcontainer.findViewById(R.id.jz_go_caihong_logo);
		goCaihong.setVisibility(View.VISIBLE);
		goCaihong.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Child fragments belong to this fragment, so the manager restores them along with it
		// after recreation.
		fm = getChildFragmentManager();
		if (savedInstanceState != null) {
			String savedTag = savedInstanceState.getString(STATE_SHOWING_TAG);
			if (savedTag != null) {
				currentShowingFragmentTag = savedTag;
			}
			mCurrentShowBtnId = savedInstanceState.getInt(STATE_SHOW_BTN_ID,
					mCurrentShowBtnId);
		}
		// This touches both buttons, so findViewById must have run first; after a restore it
		// reselects the saved button.
		updateTabButonStatus(mCurrentShowBtnId);
		Fragment mCurrentFragment = fm
				.findFragmentByTag(currentShowingFragmentTag);
		// After recreation the child fragment manager may already hold a fragment under the tag,
		// and adding another would stack two in the container.
		if (mCurrentFragment != null) {
			fm.beginTransaction().show(mCurrentFragment).commit();
		} else {
			fm.beginTransaction()
					.add(R.id.container, new HomeWorkFragment(),
							currentShowingFragmentTag).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_SHOWING_TAG, currentShowingFragmentTag);
		outState.putInt(STATE_SHOW_BTN_ID, mCurrentShowBtnId);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_homework_tab;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_life:
			// Tapping the tab already shown does nothing. Otherwise the child is replaced, so the
			// new tab starts with an empty adapter and reloads in its onResume.
			if (!currentShowingFragmentTag.equals("爱生活")) {
				updateTabButonStatus(R.id.bt_life);
				currentShowingFragmentTag = "爱生活";
				fm.beginTransaction()
						.replace(R.id.container, new HomeWorkFragment(),
								currentShowingFragmentTag).commit();
			}
			break;
		case R.id.bt_outdoors:
			if (!currentShowingFragmentTag.equals("大自然")) {
				updateTabButonStatus(R.id.bt_outdoors);
				currentShowingFragmentTag = "大自然";
				mOutdoorsBtn.setSelected(true);
				fm.beginTransaction()
						.replace(R.id.container, new HomeWorkFragment(),
								currentShowingFragmentTag).commit();
			}
			break;
		case R.id.jz_go_caihong_logo:
			Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Resource id of the selected tab button, saved together with the tag so both stay in step
	 * after recreation.
	 */
	private int mCurrentShowBtnId = R.id.bt_life;

	public void updateTabButonStatus(int id) {
		// Both buttons are cleared first; an id matching neither leaves both unselected and
		// mCurrentShowBtnId unchanged.
		mOutdoorsBtn.setSelected(false);
		mLifeBtn.setSelected(false);
		if (id == R.id.bt_life) {
			mCurrentShowBtnId = R.id.bt_life;
			mLifeBtn.setSelected(true);
		} else if (id == R.id.bt_outdoors) {
			mCurrentShowBtnId = R.id.bt_outdoors;
			mOutdoorsBtn.setSelected(true);
		}
	}
}
