package com.lannerio.android.pulltolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.lannerio.android.ui.widget.RefreshListView;

/**
 * 包着 RefreshListView 的下拉刷新 / 上拉加载列表。
 * 列表里固定有一个头部行和一个底部行（平时高度为 0），刷新时在其中显示“正在加载”，
 * 这样刷新期间列表仍可滚动。因此 OnItemClickListener 收到的 position 比数据下标大 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<RefreshListView> {

	private LoadingLayout mListHeaderLoading;
	private LoadingLayout mListFooterLoading;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RefreshListView listView = getRefreshableView();

		// 头部行、底部行用 FrameLayout 包一层，隐藏里面的加载视图时行高就是 0
		FrameLayout headerFrame = new FrameLayout(context);
		mListHeaderLoading = new LoadingLayout(context, true);
		mListHeaderLoading.setVisibility(View.GONE);
		headerFrame.addView(mListHeaderLoading, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getLoadingLayoutHeight()));
		listView.addHeaderView(headerFrame, null, false);

		FrameLayout footerFrame = new FrameLayout(context);
		mListFooterLoading = new LoadingLayout(context, false);
		mListFooterLoading.setVisibility(View.GONE);
		footerFrame.addView(mListFooterLoading, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getLoadingLayoutHeight()));
		listView.addFooterView(footerFrame, null, false);

		// 高度为 0 的头部行、底部行不画分隔线
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		addLoadingLayoutToProxy(mListHeaderLoading);
		addLoadingLayoutToProxy(mListFooterLoading);
	}

	@Override
	protected RefreshListView createRefreshableView(Context context, AttributeSet attrs) {
		RefreshListView listView = new RefreshListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return getRefreshableView().isLastItemVisible();
	}

	/**
	 * 刷新时改为在列表自己的头部行（底部行）里显示“正在加载”，容器立即回到原位
	 */
	@Override
	protected void onRefreshing(boolean fromStart) {
		RefreshListView listView = getRefreshableView();
		getHeaderLayout().reset();
		getFooterLayout().reset();
		if (fromStart) {
			mListHeaderLoading.setVisibility(View.VISIBLE);
			mListHeaderLoading.refreshing();
			scrollToNow(0);
			listView.setSelection(0);
		} else {
			mListFooterLoading.setVisibility(View.VISIBLE);
			mListFooterLoading.refreshing();
			scrollToNow(0);
			listView.setSelection(listView.getCount() - 1);
		}
	}

	@Override
	protected void onReset() {
		mListHeaderLoading.setVisibility(View.GONE);
		mListFooterLoading.setVisibility(View.GONE);
		mListHeaderLoading.reset();
		mListFooterLoading.reset();
		super.onReset();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
