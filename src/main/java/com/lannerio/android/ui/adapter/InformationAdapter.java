/*
 * Backs a list of issues shown newest-first, each row holding a publish time, a content block and
 * a bottom margin on the last row only. New issues come in through appendIssues, which skips
 * entries already present, re-sorts with TimeComparator and refreshes the list. getView reuses row
 * views through ViewHolder, so every row-bound setter must overwrite whatever an earlier issue
 * left behind. getSmallerIssueId scans the loaded issues for their lowest positive cp_issue_id.
 */
package com.lannerio.android.ui.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.Issue;
import com.lannerio.android.ui.widget.CustomAutoLinearLayout;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InformationAdapter extends BaseAdapter {

	private Activity mContext;

	private TimeComparator mTimeComparator;

	private LayoutInflater mLayoutInflater;

	public List<Issue> datas = new ArrayList<Issue>();

	private View.OnClickListener onClickListener;

	private ImageLoader mImageLoader;

	public InformationAdapter(ImageLoader imageLoader, Activity context) {
		this.mContext = context;
		this.mImageLoader = imageLoader;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mTimeComparator = new TimeComparator();
		Collections.sort(datas, this.mTimeComparator);
	}

	/**
	 * Null or empty input returns early without a refresh. Duplicates are detected with
	 * List.contains, so they depend on Issue.equals.
	 */
	public void appendIssues(List<Issue> newDatas) {
		if (newDatas == null || newDatas.size() <= 0) {
			return;
		}
		for (Issue e : newDatas) {
			if (!this.datas.contains(e)) {
				this.datas.add(e);
			}
		}
		Collections.sort(datas, this.mTimeComparator);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	/**
	 * Swaps in the caller's list by reference; nothing is sorted or notified here.
	 */
	public void setDatas(List<Issue> datas) {
		this.datas = datas;
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Issue issue = datas.get(position);
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// A new row is built only when there is no recycled view; its child views are cached
			// in the tag for later reuse.
			convertView = mLayoutInflater.inflate(
					R.layout.jz_listitem_information, null);
			holder = new ViewHolder();
			holder.mIssueTime = (TextView) convertView
					.findViewById(R.id.jz_tv_issue_data);
			holder.mInformationContents = (CustomAutoLinearLayout) convertView
					.findViewById(R.id.jz_information_content);
			holder.marginBottomView = convertView
					.findViewById(R.id.jz_margin_bottom);
			convertView.setTag(holder);
		}
		setIssueTime(holder, issue);
		setIssueContent(holder.mInformationContents, issue);
		showBottomView(holder, position);

		return convertView;
	}

	private void setIssueContent(CustomAutoLinearLayout mContents, Issue issue) {
		if (null != issue.data) {
			mContents.setVisibility(View.VISIBLE);
			// A recycled layout still holds the previous issue's children, so they are cleared
			// before the new data is laid out.
			mContents.removeAllViews();
			mContents.setImageLoader(this.mImageLoader);
			mContents.setDatas(issue.data);
			mContents.autoLayoutChild();
		} else {
			mContents.setVisibility(View.GONE);
		}
	}

	/**
	 * Must set both states, because a recycled row that was once last would otherwise keep its
	 * margin visible.
	 */
	private void showBottomView(ViewHolder holder, int postion) {
		if (postion == this.datas.size() - 1) {
			holder.marginBottomView.setVisibility(View.VISIBLE);
		} else {
			holder.marginBottomView.setVisibility(View.GONE);
		}
	}

	private void setIssueTime(ViewHolder holder, Issue issue) {
		// updated_at holds seconds and DateFormat wants milliseconds; the cast comes first so the
		// multiply is done in long, e.g. 1000 becomes 1000000.
		long currenttime = (long) issue.updated_at * 1000;
		holder.mIssueTime.setText(DateFormat.format(
				mContext.getString(R.string.jz_issue_publish_time),
				currenttime));
	}

	private static class ViewHolder {
		TextView mIssueTime;
		CustomAutoLinearLayout mInformationContents;
		View marginBottomView;
	}

	/**
	 * Orders by updated_at descending, e.g. 200 against 100 gives -1 so 200 sorts first; a null
	 * issue or timestamp compares as equal.
	 */
	public class TimeComparator implements Comparator<Issue> {
		@Override
		public int compare(Issue issue1, Issue issue2) {
			if (issue1 == null || issue2 == null || issue1.getUpdated_at() == null
					|| issue2.getUpdated_at() == null) {
				return 0;
			} else {
				if (issue1.getUpdated_at().intValue() > issue2.getUpdated_at()
						.intValue()) {
					return -1;
				} else if (issue1.getUpdated_at().intValue() < issue2
						.getUpdated_at().intValue()) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * Returns the smallest positive cp_issue_id, or 0 when the list is empty or has none. 0 also
	 * acts as "nothing found yet", so the first positive id is always taken; for ids 5, null, 3, 7
	 * the result goes 5, stays 5, drops to 3 and stays 3.
	 */
	public Long getSmallerIssueId() {
		int count = this.datas.size();
		long smallIssueId = 0l;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if ((this.datas.get(i).getCp_issue_id() != null && smallIssueId > this.datas
						.get(i).getCp_issue_id().intValue())
						|| smallIssueId == 0) {
					if (this.datas.get(i).getCp_issue_id() != null
							&& this.datas.get(i).getCp_issue_id().intValue() > 0) {
						smallIssueId = this.datas.get(i).getCp_issue_id();
					}
				}
			}
		} else {
			smallIssueId = 0;
		}
		return smallIssueId;
	}

	public void clear() {
		this.datas.clear();

		this.notifyDataSetChanged();
	}
}
