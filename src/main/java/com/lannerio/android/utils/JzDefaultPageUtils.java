/*
 * Shows one of three states in a shared placeholder view: a progress bar, a tip text, or nothing.
 * The constructor reuses a placeholder found under the container or inflates one and appends it,
 * then caches its two children. Each show method makes the placeholder visible before choosing
 * which child to show.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.R;

/**
 * 育儿页面的默认页：加载中、加载结果提示 (如无数据)、无网络。
 * 页面布局应 include layout/jz_default_page_layout；没有时把它加到 container 的末尾。
 */
public class JzDefaultPageUtils {

	private Activity mActivity;
	private View mDefaultPage;
	private ProgressBar mProgressBar;
	private TextView mTipsView;

	public JzDefaultPageUtils(Activity activity, View container) {
		mActivity = activity;
		mDefaultPage = container.findViewById(R.id.jz_default_page);
		if (mDefaultPage == null) {
			// Here the container must be a ViewGroup, or the cast throws. Passing it as parent
			// with attachToRoot false gives layout params of the container's type before the
			// explicit addView.
			mDefaultPage = LayoutInflater.from(activity).inflate(R.layout.jz_default_page_layout,
					(ViewGroup) container, false);
			((ViewGroup) container).addView(mDefaultPage);
		}
		mProgressBar = (ProgressBar) mDefaultPage.findViewById(R.id.jz_default_progressbar);
		mTipsView = (TextView) mDefaultPage.findViewById(R.id.jz_default_tips);
	}

	/**
	 * 隐藏整个默认页
	 */
	public void goneALl() {
		// The children are hidden as well as the placeholder, so a later show method starts from a
		// known state.
		mProgressBar.setVisibility(View.GONE);
		mTipsView.setVisibility(View.GONE);
		mDefaultPage.setVisibility(View.GONE);
	}

	/**
	 * 显示提示文字 (resId 为字符串资源)
	 */
	public void showLoadingResult(int resId) {
		mDefaultPage.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTipsView.setVisibility(View.VISIBLE);
		mTipsView.setText(resId);
	}

	public void showNoNetWork() {
		mDefaultPage.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTipsView.setVisibility(View.VISIBLE);
		mTipsView.setText(mActivity.getString(R.string.jz_default_page_no_network));
	}

	public void showProgressBar() {
		mDefaultPage.setVisibility(View.VISIBLE);
		mTipsView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
}
