/*
 * Searches questions by a typed key through the qa/search endpoint and lists the results, with
 * more pages loaded by pulling from the list end. Each request carries a session id that marks it
 * as a new search or a next page. Replies come back as a qa_search broadcast, and onReceive
 * appends their items and advances mCurrentPageNumber according to that session id. The search
 * button is enabled only while the box holds non-blank text.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.net.handler.QaHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.QaDetailActivity;
import com.lannerio.android.ui.adapter.QaFragmentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.TreeMap;

public class QaSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private QaFragmentAdapter mAdapter;

	/** 问答列表的界面 **/
	private PullToRefreshListView mQaContentLv;

	private View searchLayout;
	private EditText mSearchKeyEt;
	private Button mSearchBtn;

	private JzDefaultPageUtils mDefaultPageUtils;

	/** note：代替API中的 page **/
	private int mCurrentPageNumber = 0;
	
	/**
	 * The last searched text, kept untrimmed; while it is empty, a pull only ends the refresh.
	 */
	private String key = "";

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_qa;
	}

	@Override
	protected void findViewById(View viewcontainer) {

		mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
		mQaContentLv = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_qa_content);

		searchLayout = viewcontainer.findViewById(R.id.jz_ll_search);
		mSearchKeyEt = (EditText) viewcontainer.findViewById(R.id.jz_et_search_key);
		mSearchBtn = (Button) viewcontainer.findViewById(R.id.jz_bt_search);
		mSearchBtn.setEnabled(false);
		mSearchBtn.setOnClickListener(this);

		// The layout is shared with QaFragment, which leaves this bar alone; here it is made
		// visible.
		searchLayout.setVisibility(View.VISIBLE);
		mSearchKeyEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text keeps the button disabled.
				if(s.toString().trim().length() > 0) {
					mSearchBtn.setEnabled(true);
				}
				else {
					mSearchBtn.setEnabled(false);
				}
			}
		});

		initListView();
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Pan mode moves the window instead of resizing it when the keyboard opens.
		mCurrentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Search results belong to no tab type, so the adapter gets null.
		mAdapter = new QaFragmentAdapter(mImageLoader, mCurrentActivity, null);
		mQaContentLv.setAdapter(mAdapter);
	}

	private void initListView() {
		mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				if(!TextUtils.isEmpty(key)) {
					getQaBySearchKey(key, true);
				}
				else {
					mQaContentLv.onRefreshComplete();
				}
			}

		};
		mQaContentLv.setOnRefreshListener(onRefreshListener);
		mQaContentLv.setOnItemClickListener(this);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("qa_search");
	}
	
	@Override
	public void onReceive(String action, int sessionId, Bundle bundle) {
		super.onReceive(action, sessionId, bundle);
		// Every received action hides the tip views first, and the reply then decides which tip,
		// if any, comes back.
		mDefaultPageUtils.goneALl();
		if("qa_search".equalsIgnoreCase(action)) {
			// The pull indicator stops for every search reply; when the bundle is null, nothing
			// else changes.
			mQaContentLv.onRefreshComplete();
			if(bundle != null) {
				// 返回 错误时的处理
				QaHandler qaHandler = (QaHandler) bundle.get("qa_search");
				if(qaHandler != null && "e0000".equalsIgnoreCase(qaHandler.code)) {
					if(qaHandler.data != null && qaHandler.data.size() > 0) {
						mDefaultPageUtils.goneALl();
						mAdapter.appendQas(qaHandler.data);
						mAdapter.notifyDataSetChanged();

						// Session 1048582 marks the reply to a new search and 1048583 a next page,
						// matching the ids chosen in getQaBySearchKey; the page moves only when
						// data arrived.
						if(sessionId == 1048582) {
							mCurrentPageNumber = 1;
						}
						else if(sessionId == 1048583) {
							mCurrentPageNumber ++;
						}
					}
					else {
						// A successful but empty reply shows the no-question tip on an empty list,
						// and the no-network tip while earlier results are still shown.
						if(mAdapter.datas.size() == 0) {
							mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_question);
						}
						else {
							mDefaultPageUtils.showNoNetWork();
						}
					}
				}
				else {
					// A missing handler or any code other than e0000 is shown as no network.
					mDefaultPageUtils.showNoNetWork();
					
				}
			}
		}
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is the list position minus one, so position 1 opens the first result.
		Qa qa = (Qa) mAdapter.getItem(position - 1);
		Intent intent = new Intent(mCurrentActivity, QaDetailActivity.class);
		intent.putExtra("qa_id", qa.getQa_post_id().intValue());
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.jz_bt_search:
				// The key is read only when the button is pressed; later edits to the box do not
				// affect paging until the next press.
				key = mSearchKeyEt.getEditableText().toString();
				// 新的搜索从第一页开始
				mCurrentPageNumber = 0;
				getQaBySearchKey(key, false);
				// Old results are cleared and the progress bar shown, so the reply fills an empty
				// list.
				mAdapter.clear();
				mDefaultPageUtils.showProgressBar();
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the key with the current page; the session id tells onReceive whether to set the page
	 * to 1 or advance it.
	 */
	public void getQaBySearchKey(String searchKey, boolean needNextPage) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("q", searchKey);
		params.put("p", "" + mCurrentPageNumber);
		if(needNextPage) {
			AppContext.getInstance().mNetManager.sendGetRequest("qa/search", params, 1048583);
		}
		else {
			AppContext.getInstance().mNetManager.sendGetRequest("qa/search", params, 1048582);
		}
	}
}
