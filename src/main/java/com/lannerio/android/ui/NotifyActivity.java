/*
 * Shows the user's notice list, filling it first from the local notice database and then from the
 * server. initData loads cached notices, and each onResume starts RefreshMessageService and runs
 * GetDataTask. That task adds database notices newer than the top item, then asks the server for
 * newer ones. Pulling up runs GetNextPageTask, which pages older notices from the database and
 * asks the server only when none remain. Server replies and other events arrive as broadcasts in
 * onReceive, which stores new notices in the database and inserts them at the top or bottom of the
 * adapter.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.Comment;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.MessageRrefreshHanlder;
import com.lannerio.android.net.handler.NotifyHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.RefreshMessageService;
import com.lannerio.android.ui.adapter.NotifyAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;

import java.util.List;
import java.util.TreeMap;

public class NotifyActivity extends BaseActivity implements
		ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView lv_notify;
	private NotifyAdapter mAdapter;
	public ImageLoader mImageLoader;
	private List<Notice> notices;
	/**
	 * isRequestNew and notices are not read or written anywhere in this class.
	 */
	private boolean isRequestNew = true;
	private View title_bar;
	private View default_page;
	private AppTipsManager mAppTipsManager;
	private NoticeDbUtils mNoticeDbUtils;

	private ImageButton mJingZhunBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notify;
	}

	@Override
	protected void findViewById() {
		lv_notify = (PullToRefreshListView) this.findViewById(R.id.lv_notify);
		title_bar = this.findViewById(R.id.title_bar);
		default_page = this.findViewById(R.id.default_page);

		mJingZhunBtn = (ImageButton) this.findViewById(R.id.jingzhun);
		mJingZhunBtn.setVisibility(View.VISIBLE);
		mJingZhunBtn.setOnClickListener(this);

		initListView();
	}

	@Override
	protected void initTitle() {
		TextView titleName = (TextView) title_bar.findViewById(R.id.title_name);
		titleName.setText(R.string.title_notify);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mNoticeDbUtils = new NoticeDbUtils();
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		mImageLoader.setFadeInImage(true);
		mAdapter = new NotifyAdapter(mCurrentActivity, mImageLoader);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		// Cached notices go straight into the adapter's list before it is attached, so the first
		// layout already shows them and no loading tip is needed.
		List<Notice> cacheNotices=mNoticeDbUtils.queryLatestNotice();
		if(cacheNotices.size()!=0){
			mAdapter.notices.addAll(cacheNotices);
		}else{
			// 默认页面加载图片
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, false);
		}
		
		lv_notify.getRefreshableView().setAdapter(mAdapter);
	}
	
	//按返回键时判断是否退出
	private boolean doubleBackToExitPressedOnce= false;
    @Override
    public void onBackPressed() {
    	// The first press only arms the flag and shows a toast, and a second press within 2000 ms
    	// exits. After that delay the posted runnable disarms the flag again.
    	if(doubleBackToExitPressedOnce){
    		super.onBackPressed(); 
    	}else{
	        	doubleBackToExitPressedOnce=true;
	        	ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
					new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	doubleBackToExitPressedOnce=false;                       
	                }
	            }, 2000);
    	}
    }

	private void initListView() {
		// Only pull-up is enabled, so onPullDownToRefresh is reached only if the mode is changed
		// elsewhere; newer notices come from onResume instead.
		lv_notify.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// Set a listener to be invoked when the list should be refreshed.
		PullToRefreshBase.OnRefreshListener2<RefreshListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
				new GetNextPageTask().execute();
			}
		};
		lv_notify.setOnRefreshListener(mOnRefreshListener2);
		lv_notify.setOnItemClickListener(this);
	}

	private void setPulltoRefreshTime(
			PullToRefreshBase<RefreshListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		// These four actions are the only broadcasts onReceive gets here, and any other branch
		// there is reached only through this filter.
		intentFilter.addAction("notice");
		intentFilter.addAction("message_refresh");
		intentFilter.addAction("cache_clear");
		intentFilter.addAction("message_refresh_discuss");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tips are chosen from the adapter's count as it stands at this moment, before the reload
		// below adds anything.
		if(mAdapter.getCount()>0){
			mAppTipsManager.showTips(4, -1, true);
		}else{
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, true);
		}
		Intent intent = new Intent(mCurrentActivity,
				RefreshMessageService.class);
		startService(intent);
		// The task runs on every resume, so returning from a detail screen also checks the
		// database and the server for newer notices.
		new GetDataTask().execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onReceive(String messageName, int code, Bundle mBundle) {
		super.onReceive(messageName, code, mBundle);
		// The refresh spinner is stopped for every broadcast, including errors and events that are
		// not page replies.
		lv_notify.onRefreshComplete();
		// A "notice" broadcast with code 1048580 skips this branch and falls through to the final
		// else, which shows the network-error tip.
		if (messageName.equals("notice") && code != 1048580) {
			NotifyHandler resultHandler = (NotifyHandler) mBundle
					.get("notify");
			List<Notice> datas = resultHandler.data;
			// 1048582 is the mode getNotice uses for a "new" request; these notices are newer than
			// the list, so they go in at index 0.
			if (code == 1048582) {
				if (resultHandler.code.equals("e0000")) {
					if(datas!=null&&datas.size()>0){
						mNoticeDbUtils.insertNotices(datas);
						mAppTipsManager.showTips(4, -1, true);
						mAdapter.addData(datas, 0);
						mAdapter.notifyDataSetChanged();
					}else{
						// An empty result keeps the list visible when it has rows and shows the
						// empty tip over the page only when the list is empty.
						if(mAdapter.getCount()>0){
							mAppTipsManager.showTips(3,R.string.tips_data_null, true);
						}else{
							mAppTipsManager.showTips(3,R.string.tips_data_null, false);
						}
					}
				} else {
					if(mAdapter.getCount()>0){
						mAppTipsManager.showTips(4, -1, true);
					}else{
						mAppTipsManager.showTips(5,
							R.string.tips_server_error, false);
					}
				}
			}
			// 1048583 is the mode getNotice uses for an "old" request; these notices are appended
			// after the last row.
			if (code == 1048583
					&& code == 1048583) {
				if (resultHandler.code.equals("e0000")) {
					if (datas != null) {
						mNoticeDbUtils.insertNotices(datas);
						mAdapter.addData(datas, -1);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.tips_server_error);
				}
			}
		} else if (messageName.equals("message_refresh")) {
			MessageRrefreshHanlder mRefreshHanlder = (MessageRrefreshHanlder) mBundle
					.getSerializable("key_message_refresh");
			if (mRefreshHanlder != null) {
				mAdapter.refreshMessageReadsAndDiscusses(mRefreshHanlder.data);
			}
		} else if (messageName.equals("cache_clear")) {
            clearCache();
        } else if (messageName.equalsIgnoreCase("message_refresh_discuss")) {
            Comment comment = (Comment) mBundle.getSerializable("message_refresh_discuss");
            if (comment != null) {
                mAdapter.refreshMessageDiscusses(comment);
            }
		} else {
			if(mAdapter.getCount()>0){
				mAppTipsManager.showTips(2,
						R.string.tips_network_error, true);
			}else{
			mAppTipsManager.showTips(2,
					R.string.tips_network_error, false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the click position, so a click at position 3 opens
		// adapter item 2.
		Notice mNotice = mAdapter.getItem(position - 1);
		Intent mDetailIntent = new Intent(this, NotifyDetailActivity.class);
		mDetailIntent.putExtra("notice_id",
				mNotice.getG_message_id());
		mDetailIntent.putExtra("notice_url",
				mNotice.getUrl());
		mDetailIntent.putExtra("isNotification", false);
		startActivity(mDetailIntent);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	private List<Notice> getDatasFromDB(long message_id) {
		// Returns stored notices whose id is less than message_id, which serves as the cursor for
		// the next, older page.
		return mNoticeDbUtils.queryByIdLess(message_id);
	}

	private void getNotice(long g_message_id, int mode) {
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// A mode other than these two sends the request with no id parameter.
		if (mode == 1048582) {
			treeMap.put("new", g_message_id + "");
		} else if (mode == 1048583) {
			treeMap.put("old", g_message_id + "");
		}
		AppContext.getInstance().mNetManager.sendGetRequest("messages",
				treeMap, mode);
	}

	/**
	 * Finds the top row's id on the UI thread, queries newer notices off it, then adds them and
	 * asks the server, back on the UI thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, List<Notice>> {
		/**
		 * Stays 0 when the adapter is empty, so the query then asks for every notice with an id
		 * above 0.
		 */
		private long g_message_id = 0;

		@Override
		protected void onPreExecute() {
			if (mAdapter.getCount() > 0) {
				g_message_id = mAdapter.getItem(0)
						.getG_message_id();
			}
		}

		@Override
		protected List<Notice> doInBackground(Void... params) {
			// For example, a top id of 120 returns stored notices with ids above 120.
			return mNoticeDbUtils.queryNoticesGtMessageId(g_message_id);
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			mAdapter.addData(result,0);
			mAdapter.notifyDataSetChanged();

			// The server cursor is the largest id in the database, not the adapter's top row;
			// getNotice(…, 1048582) sends it as "new".
			getNotice(mNoticeDbUtils.getMaxNoticeId(),
					1048582);
		}
	}

	class GetNextPageTask extends AsyncTask<Void, Void, List<Notice>> {
		/**
		 * Stays false on an empty list, so doInBackground returns null and onPostExecute then does
		 * nothing.
		 */
		private boolean hasLast = false;
		private long message_id;

		@Override
		protected void onPreExecute() {
			if (mAdapter.notices != null && mAdapter.getCount() > 0) {
				hasLast = true;
                // The last row holds the oldest id shown; it is the cursor for the older page.
                message_id = mAdapter.notices.get(mAdapter.getCount() - 1).getG_message_id();
			}
		}

		@Override
		// 取得下一页的数据
		protected List<Notice> doInBackground(Void... params) {
			List<Notice> notices = null;
			if (hasLast) {
				notices = getDatasFromDB(message_id);
			}
			return notices;
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			// Call onRefreshComplete when the list has been refreshed.
			lv_notify.onRefreshComplete();
			if (result != null)
				if (result.size() > 0) {
					mAdapter.addData(result,-1);
					mAdapter.notifyDataSetChanged();
				} else {
					getNotice(
                            mAdapter.notices.get(mAdapter.getCount() - 1).getG_message_id(),
							1048583);
				}
		}
	}
	
	@Override
	public void clearCache() {
		super.clearCache();
		// Besides the superclass's work, this empties the adapter's list so no cleared rows stay
		// on screen.
		mAdapter.notices.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		int viewid = view.getId();
		switch (viewid) {
		case R.id.jingzhun:
			Intent intentjz=new Intent(mCurrentActivity,MainTabsFragmentActivity.class);
			startActivity(intentjz);
			break;
		default:
			break;
		}
	}
}
