package com.lannerio.android.pulltolistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.R;

/**
 * 下拉刷新的头部 / 上拉加载的底部：箭头、进度条、提示文字和上次更新时间。
 * fromStart 为 true 时是头部（下拉），否则是底部（上拉）。
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private TextView mSubTextView;

	private final boolean mFromStart;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context, boolean fromStart) {
		super(context);
		mFromStart = fromStart;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mImageView = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mTextView = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubTextView = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

		if (fromStart) {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
		}
		reset();
	}

	/** 箭头朝向拉动的方向：头部朝下，底部朝上 */
	private void pointArrow(boolean release) {
		boolean down = mFromStart != release;
		mImageView.setRotation(down ? 0 : 180);
	}

	/** 正在拉，未到松手刷新的距离 */
	public void pullToRefresh() {
		mTextView.setText(mPullLabel);
		pointArrow(false);
	}

	/** 已拉过刷新距离，松手即刷新 */
	public void releaseToRefresh() {
		mTextView.setText(mReleaseLabel);
		pointArrow(true);
	}

	public void refreshing() {
		mTextView.setText(mRefreshingLabel);
		mImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mTextView.setText(mPullLabel);
		mImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		pointArrow(false);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubTextView.setText(label);
		mSubTextView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mTextView.setTypeface(tf);
		mSubTextView.setTypeface(tf);
	}
}
