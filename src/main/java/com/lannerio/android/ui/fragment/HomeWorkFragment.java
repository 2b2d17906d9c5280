/*
 * Shows one category of homework in a pull-up paging list, with the category taken from the
 * fragment's tag. Each resume first fills an empty adapter from the local database.
 * GetNewHomeworkTask then asks the server for the first page (last_id 0), stores it and seeds
 * mApiRequestSmallestId from its last item. Pulling up runs GetNextPageTask with that cursor,
 * which moves it to the last id of each page received, or reads the next page from the database
 * when the server returns nothing. Broadcasts can clear the list and cursor, or hand one updated
 * item to the adapter.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Homework;
import com.lannerio.android.db.jz.HomeworkDbUtils;
import com.lannerio.android.net.handler.HomeworkHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.HomeworkArticleDetailActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.adapter.HomeWorkAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 作业
 */
public class HomeWorkFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView mHomeworkLv;
	private HomeWorkAdapter mAdapter;
	private HomeworkDbUtils mHomeworkDbutils;
	/**
	 * Only a placeholder until initData replaces it with the fragment tag, which
	 * HomeWorkTabsFragment sets to the category text of the chosen tab.
	 */
	private String mCuttentHomeworkType = "爱生活";
	private JzDefaultPageUtils mDefaultPageUtils;
	/**
	 * Paging cursor: the id of the last homework item received from the server, sent as last_id on
	 * pull-up; 0 means no page has been seeded yet. It is atomic because GetNextPageTask writes it
	 * on a background thread while the UI thread reads it.
	 */
	private AtomicLong mApiRequestSmallestId = new AtomicLong(0);

	@Override
	protected void findViewById(View viewcontainer) {
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity,
				viewcontainer);
		mHomeworkLv = (PullToRefreshListView) viewcontainer
				.findViewById(R.id.jz_lv_homework);
	}

	@Override
	protected void initTitle() {
	};

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The tag becomes the category sent to the server and used for database queries; with no
		// tag set it is null.
		mCuttentHomeworkType = getTag();
		mAdapter = new HomeWorkAdapter(mCurrentActivity,mImageLoader);
		mHomeworkDbutils = new HomeworkDbUtils();
		// Only pull-up from the end is enabled, so onPullUpToRefresh is the only callback that
		// starts work and the pull-down callback stays empty.
		mHomeworkLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
			};

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				// The long cursor is narrowed to int to match the task's parameter type.
				new GetNextPageTask()
						.execute((int) mApiRequestSmallestId.get());
			}
		};
		mHomeworkLv.setOnRefreshListener(refreshListener);
		mHomeworkLv.setOnItemClickListener(this);
		mHomeworkLv.setAdapter(mAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_homework;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cached rows are loaded only when the adapter is empty, so returning to the fragment does
		// not append the cached first page again; the progress bar shows only if the cache was
		// empty too.
		if (mAdapter.datas.size() == 0) {
			mAdapter.appendHomeWorks(mHomeworkDbutils
					.queryFirstPageHomeworksByCategory(mCuttentHomeworkType));
			if (mAdapter.datas.size() == 0) {
				mDefaultPageUtils.showProgressBar();
			}
		}
		// The server is asked for the first page on every resume, whether or not cached rows were
		// shown.
		new GetNewHomeworkTask().execute(0);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("cache_clear");
		filter.addAction("refresh_homework");
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		super.onReceive(action, resultCode, bundle);
		// Resetting the cursor to 0 lets the next GetNewHomeworkTask seed it again from the fresh
		// first page.
		if ("cache_clear".equalsIgnoreCase(action)) {
			mAdapter.clear();
			mApiRequestSmallestId.set(0);
		} else if ("refresh_homework"
				.equalsIgnoreCase(action)) {
			// The updated item arrives as a Serializable under pv_homework and is handed to the
			// adapter to refresh its row.
			Homework homework = (Homework) bundle
					.getSerializable("pv_homework");
			mAdapter.refreshHomeworkAttend(homework);
		}
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 maps list rows to adapter items, so a tap on list position 1 opens adapter
		// item 0.
		Homework mHomework = (Homework) mAdapter.getItem(position - 1);
		Intent intent = new Intent(mCurrentActivity,
				HomeworkArticleDetailActivity.class);
		intent.putExtra("homework", mHomework);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

	class GetNewHomeworkTask extends AsyncTask<Integer, Void, List<Homework>> {

		@Override
		protected List<Homework> doInBackground(Integer... lastids) {
			List<Homework> newHomeworks = null;
			// An empty response string means the request failed, and the task returns null.
			String result = getHomeworkFromServer(lastids[0]);
			if (!TextUtils.isEmpty(result)) {
				HomeworkHandler homeworkHandler = new Gson().fromJson(result,
						HomeworkHandler.class);
				// Only a response with code e0000 and at least one item counts as new data; it is
				// written to the database before being returned, so later cache reads include it.
				if (homeworkHandler != null
						&& "e0000".equals(homeworkHandler.code)
						&& homeworkHandler.data != null
						&& homeworkHandler.data.size() > 0) {
					mHomeworkDbutils.batchInertHomework(homeworkHandler.data);
					newHomeworks = homeworkHandler.data;
				} else if (homeworkHandler != null) {
					// Error codes e1000 and e1006 are turned into app-wide broadcasts; any other
					// failure code just returns null.
					if ("e1000"
							.equals(homeworkHandler.code)) {
						AppContext
								.getInstance()
								.sendBroadcast(
										"signature_error",
										1048580,
										null);
					} else if ("e1006"
							.equalsIgnoreCase(homeworkHandler.code)) {
						AppContext
								.getInstance()
								.sendBroadcast(
										"permission_denied",
										1048580,
										null);
					}
				}
			}
			return newHomeworks;
		}

		@Override
		protected void onPostExecute(List<Homework> result) {
			super.onPostExecute(result);
			// With nothing new, the no-data text shows only if the list is empty; otherwise the
			// no-network page is shown.
			if (result != null && result.size() > 0) {
				mDefaultPageUtils.goneALl();
				mAdapter.appendHomeWorks(result);
				mAdapter.notifyDataSetChanged();
				// Paging continues after the last item of the first page; a later resume keeps the
				// cursor that paging has reached.
				if (mApiRequestSmallestId.get() == 0) {
					mApiRequestSmallestId.set(result.get(result.size() - 1)
							.cp_esr_homework_id);
				}
			} else if (mAdapter.datas.size() == 0) {
				mDefaultPageUtils
						.showLoadingResult(R.string.jz_tips_default_no_data);
			} else {
				mDefaultPageUtils.showNoNetWork();
			}
			mHomeworkLv.onRefreshComplete();
		}
	}

	class GetNextPageTask extends AsyncTask<Integer, Void, List<Homework>> {

		@Override
		protected List<Homework> doInBackground(Integer... lastids) {
			List<Homework> newHomeworks = null;
			String result = getHomeworkFromServer(lastids[0]);
			if (!TextUtils.isEmpty(result)) {
				HomeworkHandler homeworkHandler = new Gson().fromJson(result,
						HomeworkHandler.class);
				if (homeworkHandler != null
						&& "e0000".equals(homeworkHandler.code)
						&& homeworkHandler.data != null
						&& homeworkHandler.data.size() > 0) {
					mHomeworkDbutils.batchInertHomework(homeworkHandler.data);
					// Here the cursor moves on after every successful page and is written from the
					// background thread; for example, a page ending with id 120 makes the next
					// pull-up send last_id 120.
					mApiRequestSmallestId.set(homeworkHandler.data.get(
							homeworkHandler.data.size() - 1)
							.cp_esr_homework_id);
					newHomeworks = homeworkHandler.data;
				}
			} else {
				newHomeworks = mHomeworkDbutils.queryHomeworkById(mAdapter
						.getSmallerHomeworkId().intValue(), mCuttentHomeworkType);
			}
			return newHomeworks;
		}

		@Override
		protected void onPostExecute(List<Homework> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mAdapter.appendHomeWorks(result);
				mAdapter.notifyDataSetChanged();
			} else {
				// Both a failed request and an empty page show the no-network page.
				mDefaultPageUtils.showNoNetWork();
			}
			mHomeworkLv.onRefreshComplete();
		}

	}

	public String getHomeworkFromServer(final int lastId) {
		// A TreeMap keeps the parameters in key order (category, last_id, type) for the request.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("type", "esr_homework");
		params.put("last_id", "" + lastId);
		params.put("category", mCuttentHomeworkType);
		String url = AppContext.getInstance().mNetManager
				.sendHttpGetRequest("cp", params);
		// Callers parse the returned string as JSON and treat an empty one as a failed request.
		return url;
	}

	@Override
	public void onClick(View v) {
		// The logo button opens MainTabsActivity in a new task; other views are ignored.
		switch (v.getId()) {
		case R.id.jz_go_caihong_logo:
			Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
			break;
		default:
			break;
		}
	}
}
