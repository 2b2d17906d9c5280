/*
 * Shows a list of questions and answers for one tab: either everyone's newest items or the user's
 * own, chosen by the fragment tag. Cached rows from QaDbUtils fill the list first. onResume then
 * always fetches the first page from the "qa" endpoint, and pulling from the list end fetches
 * older pages. Both fetch tasks store their results in the database and move
 * mApiRequestSmallestId, the last_id cursor that the background tasks and the UI thread share. A
 * "cache_clear" broadcast empties the list and resets that cursor.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.db.jz.QaDbUtils;
import com.lannerio.android.net.handler.QaHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.QaDetailActivity;
import com.lannerio.android.ui.adapter.QaFragmentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class QaFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	/** 缓存的QA列表Adapter **/
	private QaFragmentAdapter mAdapter;
	
	/** 缓存QA数据库操作工具类 **/
	private QaDbUtils mDbUtils;
	
	/** 问答列表的界面 **/
	private PullToRefreshListView mQaContentLv;
	private Button mSearchBtn;
	
	/** Tips工具类 **/
	private JzDefaultPageUtils mDefaultPageUtils;
	
	/** 缓存问答的最小ID，并用做Api的请求 **/
	private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
	/** 获取自己的问答(1)或者所有人的问答(0) **/
	private int owned = 0;
	/** 根据传进来的Fragment不同的Tag标志，来赋予对应请求参数，并设定mCurrentType **/
	private String mCurrentTabsTag;
	private String mCurrentType = "";
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The first cached page is loaded only when the list is empty, so a resume with rows
		// already shown does not add them again. The progress bar appears only if the cache had
		// nothing either.
		if(mAdapter.getCount() == 0) {
			mAdapter.appendQas(mDbUtils.queryFirstPageQa());
			mAdapter.notifyDataSetChanged();
			if(mAdapter.getCount() == 0) {
				mDefaultPageUtils.showProgressBar();
			}
		}
		
		// Runs on every resume; last_id 0 asks for the newest page, whatever the paging cursor
		// holds.
		new GetNewQaTask().execute(0);
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_qa;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
		mQaContentLv = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_qa_content);
		
		mSearchBtn = (Button) viewcontainer.findViewById(R.id.jz_bt_search);
		mSearchBtn.setOnClickListener(this);
		
		initListView();
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The tag must be read before the adapter is built, because mCurrentType is passed to it;
		// mQaContentLv must already have been found by findViewById.
		initFragmentByTag();
		mAdapter = new QaFragmentAdapter(mImageLoader, mCurrentActivity, mCurrentType);
		mQaContentLv.setAdapter(mAdapter);
		mQaContentLv.setOnItemClickListener(this);
	}
	
	private void initFragmentByTag() {
		// Tags come from the tab specs in QaTabsFragment and are matched ignoring case; a tag
		// matching neither leaves owned 0, mCurrentType empty and mDbUtils null.
		mCurrentTabsTag = getTag();
		if(QaTabsFragment.TAG_TAb_NEW.equalsIgnoreCase(mCurrentTabsTag)) {
			mCurrentType = "type_newest";
			mDbUtils = new QaDbUtils("type_newest");
			owned = 0;
		}
		else if(QaTabsFragment.TAG_TAb_MINE.equalsIgnoreCase(mCurrentTabsTag)) {
			mCurrentType = "type_my";
			mDbUtils = new QaDbUtils("type_my");
			owned = 1;
		}
	}
	
	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Only a pull from the end triggers a refresh, and here that loads the next older page.
		mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				// The cursor is narrowed to int for the task parameter, which then becomes the
				// last_id string.
				new GetNextPageQaTask().execute((int) mApiRequestSmallestId.get());
			}

		};
		mQaContentLv.setOnRefreshListener(onRefreshListener);
	}
	
	
	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		// Together with registerReceiver returning true, this lets onReceive get the cache_clear
		// action.
		intentFilter.addAction("cache_clear");
	}
	
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int sessionId, Bundle bundle) {
		super.onReceive(action, sessionId, bundle);
		if("cache_clear".equalsIgnoreCase(action)) {
			mAdapter.clear();
			// Resetting to 0 lets the next GetNewQaTask set the cursor again from a fresh first
			// page.
			mApiRequestSmallestId.set(0);
		}
	}
	
	/**
	 * ListView 的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of adapter indexes, so position 1 opens the adapter's first
		// item; the post id travels to the detail screen as the int extra qa_id.
		Qa qa = (Qa) mAdapter.getItem(position - 1);
		Intent intent = new Intent(mCurrentActivity, QaDetailActivity.class);
		intent.putExtra("qa_id", qa.getQa_post_id().intValue());
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}


	@Override
	public void onClick(View v) {
		
	}

	/**
	 * 获取下一页的数据
	 */
	class GetNextPageQaTask extends AsyncTask<Integer, Void, List<Qa>>{
		
		@Override
		protected List<Qa> doInBackground(Integer... params) {
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			// The parameters sit in a TreeMap, so they reach the network call sorted by key:
			// last_id before owned.
			paramsMap.put("last_id", "" + params[0]);
			paramsMap.put("owned", "" + owned);
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("qa", paramsMap);
			if(!TextUtils.isEmpty(result)) {
				QaHandler qaHandler;
				try {
					// Malformed JSON ends the task with null, which onPostExecute treats like a
					// failed request.
					qaHandler = new Gson().fromJson(result, QaHandler.class);
				}
				catch (Exception e) {
					return null;
				}
				if(qaHandler != null) {
					// Only code e0000 with a non-empty data list counts as success. The items are
					// then stamped with this tab's type and stored, and the cursor moves to the
					// post id of the page's last item.
					if("e0000".equalsIgnoreCase(qaHandler.code) && qaHandler.data != null && qaHandler.data.size() > 0) {
						resetQaType(mCurrentType, qaHandler.data);
						mDbUtils.bulkInsert(qaHandler.data);
						mApiRequestSmallestId.set(qaHandler.data.get(qaHandler.data.size() - 1).getQa_post_id());
						return qaHandler.data;
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Qa> result) {
			super.onPostExecute(result);
			// Stops the pull indicator whether or not the page arrived.
			mQaContentLv.onRefreshComplete();
			if(result != null && result.size() > 0) {
				mDefaultPageUtils.goneALl();
				mAdapter.appendQas(result);
				mAdapter.notifyDataSetChanged();
			}
			else {
				// On failure or an empty page, rows are read from the database by the adapter's
				// smallest post id instead, and the no-network tip is shown.
				mAdapter.appendQas(mDbUtils.queryQasId(mAdapter.getSmallerQaPostId(), false));
				mAdapter.notifyDataSetChanged();
				mDefaultPageUtils.showNoNetWork();
			}
		}
	}
	
	/**
	 * 获取最新的数据，进行更新
	 */
	class GetNewQaTask extends AsyncTask<Integer, Void, List<Qa>>{

		@Override
		protected List<Qa> doInBackground(Integer... params) {
			List<Qa> qaList = null;
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("last_id", "" + params[0]);
			paramsMap.put("owned", "" + owned);
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("qa", paramsMap);
			if(!TextUtils.isEmpty(result)) {
				QaHandler qaHandler;
				try {
					qaHandler = new Gson().fromJson(result, QaHandler.class);
				}
				catch (Exception e) {
					return qaList;
				}
				if(qaHandler != null) {
					if("e0000".equalsIgnoreCase(qaHandler.code) && qaHandler.data != null && qaHandler.data.size() > 0) {
						resetQaType(mCurrentType, qaHandler.data);
						
						mDbUtils.bulkInsert(qaHandler.data);
						long smallId = qaHandler.data.get(qaHandler.data.size() - 1).getQa_post_id();
						// Only the first page sets the cursor; a later resume keeps the one that
						// paging has reached.
						if(mApiRequestSmallestId.get() == 0) {
							mApiRequestSmallestId.set(smallId);
						}
						qaList = qaHandler.data;
					}
					else {
						// Codes other than e0000 produce no list. e1000 and e1006 are broadcast
						// app-wide as signature_error and permission_denied with the same session
						// id; any other code is ignored.
						if("e1000".equals(qaHandler.code)) {
							AppContext.getInstance().sendBroadcast("signature_error", 1048580, null);
						}
						else if("e1006".equalsIgnoreCase(qaHandler.code)) {
							AppContext.getInstance().sendBroadcast("permission_denied", 1048580, null);
						}
					}
				}
			}
			return qaList;
		}
		
		@Override
		protected void onPostExecute(List<Qa> result) {
			super.onPostExecute(result);
			// New rows are appended after whatever the cache already put in the adapter.
			if(result != null && result.size() > 0) {
				mDefaultPageUtils.goneALl();
				mAdapter.appendQas(result);
				mAdapter.notifyDataSetChanged();
			}
			else {
				
				// An empty adapter gets the no-data tip; when cached rows are showing, the failure
				// is reported as no network instead.
				if(mAdapter.datas.size() == 0) {
					mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
				}
				else {
					mDefaultPageUtils.showNoNetWork();
				}
				
			}
		}
	}
	
	/**
	 * Sets every item's type to the given tab type before the items are stored; a null or empty
	 * list is left alone.
	 */
	public void resetQaType(String type, List<Qa> qaList) {
		if(qaList != null && qaList.size() > 0) {
			for(Qa q : qaList) {
				q.setType(type);
			}
		}
	}
	
}
