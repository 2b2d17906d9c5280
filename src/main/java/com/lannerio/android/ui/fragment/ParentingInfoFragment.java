/*
 * Shows a paging list of parenting information issues fetched from the server and cached in the
 * local database. Each resume fills an empty adapter from the cached first page. GetNewIssueTask
 * then requests the first page (last_id 0), stores it and, if the cursor is unset, seeds
 * mApiRequestSmallestId through setApiRequestSmallestId. Pulling up runs GetNextPage with the
 * cursor, which advances it for each received page or falls back to a database page when the
 * server returns nothing. A cache_clear broadcast empties the list and resets the cursor.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Issue;
import com.lannerio.android.db.jz.IssueDbUtils;
import com.lannerio.android.net.handler.IssueHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.adapter.InformationAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 *	家长资讯(育儿信息)
 *
 */
public class ParentingInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	private PullToRefreshListView mInformationLv;
	private IssueDbUtils mIssueDbUtils;
	private InformationAdapter mAdapter;
	private List<Issue> datas;
	private TextView mTitleName;
	private ImageButton mGoCaihongBtn;
	private JzDefaultPageUtils mDefaultPageUtils;
	/**
	 * Cursor sent as last_id when paging; 0 means no first page has been received. Both tasks
	 * write it from their background threads.
	 */
	private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
	@Override
	protected void findViewById(View viewcontainer) {
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
		mInformationLv = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_information);
		mTitleName = (TextView) viewcontainer.findViewById(R.id.title_name);
		mGoCaihongBtn = (ImageButton)viewcontainer.findViewById(R.id.jz_go_caihong_logo);
		mGoCaihongBtn.setVisibility(View.VISIBLE);
		mGoCaihongBtn.setOnClickListener(this);
		// Listeners are attached as soon as the list view is found; the adapter is set later, in
		// initData.
		initListView();
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.jz_chiled_rearing_infomation);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mIssueDbUtils = new IssueDbUtils();
		mAdapter = new InformationAdapter(mImageLoader,mCurrentActivity);
		// The adapter goes on the inner list view returned by getRefreshableView.
		mInformationLv.getRefreshableView().setAdapter(mAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_information;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("cache_clear");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		super.onReceive(action, resultCode, bundle);
		if ("cache_clear".equalsIgnoreCase(action)) {
			mAdapter.clear();
			// Resetting to 0 lets the next GetNewIssueTask seed the cursor again.
			mApiRequestSmallestId.set(0);
		}
	}

	private void initListView() {
		// Only pull-up from the end is enabled, and the single OnRefreshListener requests the next
		// page.
		mInformationLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				new GetNextPage().execute(mApiRequestSmallestId.get());
			}
		};
		mInformationLv.setOnRefreshListener(onRefreshListener);
		mInformationLv.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	class GetNextPage extends AsyncTask<Long, Void, List<Issue>> {
		@Override
		protected List<Issue> doInBackground(Long... params) {
			List<Issue> issues = null;
			String requestUrl = getIssueFromServer(params[0]);
			// An empty response string falls back to the database page after the smallest issue id
			// the adapter holds. A non-empty response without code e0000 and data leaves issues
			// null.
			if (TextUtils.isEmpty(requestUrl)) {
				issues = getIssueFromDB(mAdapter.getSmallerIssueId());
			} else {
				IssueHandler mIssueHandler = new Gson().fromJson(requestUrl, IssueHandler.class);
				if (mIssueHandler != null && "e0000".equalsIgnoreCase(mIssueHandler.code)&& mIssueHandler.data != null&& mIssueHandler.data.size() > 0) {
					mIssueDbUtils.batchInsertIssue(mIssueHandler.data);
					// The cursor moves to the last id of each received page; for example, a page
					// ending with id 57 makes the next pull-up send last_id 57.
					setApiRequestSmallestId(mIssueHandler.data);
					issues = mIssueHandler.data;
				}
			}
			return issues;
		}

		@Override
		protected void onPostExecute(List<Issue> result) {
			super.onPostExecute(result);
		    // A non-null list is appended even when it is empty, such as an empty database page;
		    // only null reaches the no-data or no-network branches.
		    if (result != null) {
		    	mAdapter.appendIssues(result);
			} else if (mAdapter.datas.size() == 0) {
				mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
			} else {
				mDefaultPageUtils.showNoNetWork();
			}
			mInformationLv.onRefreshComplete();
		}
	}

	/**
	 * The parameters go through a TreeMap, so they are in key order (last_id, type); no category
	 * is sent.
	 */
	private String getIssueFromServer(final Long lastIssueId) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("type", "issue");
		params.put("last_id", lastIssueId + "");
		String url = AppContext.getInstance().mNetManager.sendHttpGetRequest("cp", params);
		return url;
	}

	private List<Issue> getIssueFromDB(final long lastIssueId) {
		return mIssueDbUtils.queryNextPageIssuesById(lastIssueId);
	}

   @Override
	public void onResume() {
		super.onResume();
		// The cached first page is added only when the adapter is empty, so repeated resumes do
		// not duplicate it; the progress bar appears only if the cache held nothing.
		if (mAdapter.datas.size() == 0) {
			List<Issue> issues =  mIssueDbUtils.queryFirstPageIssues();
			mAdapter.appendIssues(issues);
			if (mAdapter.datas.size() == 0) {
				mDefaultPageUtils.showProgressBar();
			}
		}
		// The server's first page is requested on every resume.
		new GetNewIssueTask().execute(0);
	}

	class GetNewIssueTask extends AsyncTask<Integer, Void,List<Issue>> {
		@Override
		protected List<Issue> doInBackground(Integer... lastid) {
			List<Issue> newIssues = null;
			String requestUrl = getIssueFromServer((long) lastid[0]);
			if (!TextUtils.isEmpty(requestUrl)) {
				IssueHandler mIssueHandler = new Gson().fromJson(requestUrl, IssueHandler.class);
				if (mIssueHandler != null && "e0000".equalsIgnoreCase(mIssueHandler.code) && mIssueHandler.data != null && mIssueHandler.data.size() > 0) {
					mIssueDbUtils.batchInsertIssue(mIssueHandler.data);
					// Paging then continues after the last issue of the first page; a later resume
					// keeps the cursor that paging has reached.
					if (mApiRequestSmallestId.get() == 0) {
						setApiRequestSmallestId(mIssueHandler.data);
					}
					newIssues = mIssueHandler.data;
				} else if (mIssueHandler != null) {
					// Error codes e1000 and e1006 become app-wide broadcasts; other failure codes
					// just return null.
					if ("e1000".equals(mIssueHandler.code)) {
						AppContext.getInstance().sendBroadcast("signature_error",1048580, null);
					} else if ("e1006".equalsIgnoreCase(mIssueHandler.code)) {
						AppContext.getInstance().sendBroadcast("permission_denied",1048580, null);
					}
				}
			}
			return newIssues;
		}

		@Override
		protected void onPostExecute(List<Issue> result) {
			super.onPostExecute(result);
			// Unlike GetNextPage, this task needs a non-empty list before appending, and it does
			// not stop the pull-up indicator.
			if (result != null && result.size() > 0) {
				mDefaultPageUtils.goneALl();
			    mAdapter.appendIssues(result);
			} else if (mAdapter.datas.size() == 0) {
				mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
			} else {
				mDefaultPageUtils.showNoNetWork();
			}
		}
	}

     private void setApiRequestSmallestId(List<Issue> newIssues){
		// Null or empty lists leave the cursor unchanged; otherwise it takes the last issue's id,
		// so ids 90, 75, 60 set it to 60.
		if (newIssues != null && newIssues.size() > 0) {
			mApiRequestSmallestId.set(newIssues.get(newIssues.size() - 1).cp_issue_id);
		}
	 }

	@Override
	public void onClick(View v) {
		// Only the logo button is handled: it opens MainTabsActivity in a new task.
		switch (v.getId()) {
		case R.id.jz_go_caihong_logo:
			Intent intent = new Intent(mCurrentActivity,MainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
			break;
		default:
			break;
		}
	}
}
