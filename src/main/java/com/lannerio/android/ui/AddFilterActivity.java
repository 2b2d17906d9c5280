/*
 * Screen that lets the user view, add and delete filter keywords for a chat group whose name and
 * id arrive as intent extras. Each server call runs in an AsyncTask, its reply is parsed with Gson
 * and checked for the code "e0000", success updates the shared AddFilterAdapter, and failure shows
 * a toast chosen by whether the device has a network. The single ProgressDialog works as a toggle:
 * each task start opens it and each onPostExecute calls showProgressDialog again to close it, so
 * starts and finishes must pair up. A long press stores the chosen item in key, which the delete
 * dialog and DelFilterTask read later.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.FilterKey;
import com.lannerio.android.net.handler.FilterKeyHandler;
import com.lannerio.android.net.handler.FilterKeysHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.ui.adapter.AddFilterAdapter;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

/** 过滤关键词 */
public class AddFilterActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private TextView mTitleNameTv;
	private EditText mFilterEv;
	private Button mCommitBt;
	private ListView mFilterLv;
	private TextView mFilterListTipsTv;
	private ProgressDialog mProgress;
	private AddFilterAdapter mAdapter;
	private String group_name;
	private int mGroupId;
	/**
	 * Item picked by the last long press; it is read when the delete dialog is shown, when its
	 * delete button is tapped, and again when DelFilterTask finishes.
	 */
	private FilterKey key;
	/**
	 * Built once on first use and reused afterwards; its message is reset before each show.
	 */
	private AlertDialog deleteDialog;

	@Override
	public void onClick(View v) {
		if (R.id.bt_commit_filter == v.getId()) {
			String filter = mFilterEv.getText().toString();
			// Blank input stops here with a toast; only non-empty text is sent, as the "name"
			// parameter of the post.
			if (TextUtils.isEmpty(filter)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_is_null);
			} else {
				showProgressDialog(R.string.add_filter_post);
				new PostFilterTask().execute(filter);
			}
		} else if (R.id.back == v.getId()) {
			onBackPressed();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_filter;
	}

	@Override
	protected void initTitle() {
		findViewById(R.id.title_class).setVisibility(View.GONE);
		mTitleNameTv = (TextView) findViewById(R.id.title_name);
		// group_name must already be set, so initData has to run before this.
		mTitleNameTv.setText(group_name);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// getExtras() is used without a check, so the activity must be started with extras; a
		// missing group_id falls back to 0.
		group_name = intent.getExtras().getString("group_name");
		mGroupId = intent.getIntExtra("group_id", 0);
		mAdapter = new AddFilterAdapter(mCurrentActivity);
		// mFilterLv is assigned in findViewById(), which must therefore run first.
		mFilterLv.setAdapter(mAdapter);
	}

	@Override
	protected void findViewById() {
		mFilterEv = (EditText) findViewById(R.id.et_filter);
		mCommitBt = (Button) findViewById(R.id.bt_commit_filter);
		mCommitBt.setOnClickListener(this);
		mFilterLv = (ListView) findViewById(R.id.filter_list);
		mFilterLv.setOnItemLongClickListener(this);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mFilterListTipsTv = (TextView) findViewById(R.id.filter_list_tips);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only while the adapter is empty, so returning to a filled list neither refetches
		// nor duplicates entries; if the server returned no words, each resume fetches again.
		if (mAdapter.getCount() == 0) {
			showProgressDialog(-1);
			new GetFilterTask().execute();
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * 显示/关闭加载提示框
	 *
	 * @param stringId 信息资源ID，为-1时使用默认的加载提示
	 */
	private void showProgressDialog(int stringId) {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setCancelable(false);
			mProgress.setCanceledOnTouchOutside(false);
		}
		if (mProgress.isShowing()) {
			mProgress.cancel();
		} else {
			if (stringId != -1) {
				mProgress.setMessage(getString(stringId));
			} else {
				mProgress.setMessage(getString(R.string.add_filter_loading));
			}
			mProgress.show();
		}
	}

	/** 发布过滤关键词 */
	class PostFilterTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("name", params[0]);
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest(
					"chat_groups/filter_word", paramsMap);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Second call on the dialog that the click handler opened, so this closes it.
			showProgressDialog(R.string.add_filter_post);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				FilterKeyHandler handler = gson.fromJson(result, FilterKeyHandler.class);
				if (handler != null) {
					// e0000 means the word was saved: the returned item goes to the top of the
					// list and the input is cleared; e2026 gets its own message, and any other
					// code gets a generic failure toast.
					if ("e0000".equalsIgnoreCase(handler.code)) {
						ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_success);
						mAdapter.addTop(handler.data);
						mAdapter.notifyDataSetChanged();
						mFilterEv.setText("");
					} else if ("e2026".equalsIgnoreCase(handler.code)) {
						ToastUtils.showLongToast(mCurrentActivity, R.string.filter_word_exists);
					} else {
						ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_failed);
					}
				}
			} else {
				// An empty reply is reported as a server problem when a network is present,
				// otherwise as a connectivity problem.
				if (NetUtils.hasNetwork(mCurrentActivity)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.server_exception);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
				}
			}
		}
	}

	class GetFilterTask extends AsyncTask<Void, Void, FilterKeysHandler> {
		@Override
		protected FilterKeysHandler doInBackground(Void... params) {
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(
					"chat_groups/filter_words", null);
			Gson gson = new Gson();
			FilterKeysHandler handler = gson.fromJson(result, FilterKeysHandler.class);
			LogUtils.e("chat", "get = " + result);
			return handler;
		}

		@Override
		protected void onPostExecute(FilterKeysHandler result) {
			super.onPostExecute(result);
			showProgressDialog(-1);
			// The tips line is shown only on success, with text that depends on whether any words
			// came back; new items are appended through addDatas.
			if (result != null && "e0000".equalsIgnoreCase(result.code)) {
				mFilterListTipsTv.setVisibility(View.VISIBLE);
				if (result.data != null && result.data.size() > 0) {
					mFilterListTipsTv.setText(R.string.add_filter_list_tips);
					mAdapter.addDatas(result.data);
					mAdapter.notifyDataSetChanged();
				} else {
					mFilterListTipsTv.setText(R.string.add_filter_list_null_tips);
				}
			} else {
				mFilterListTipsTv.setVisibility(View.GONE);
				if (NetUtils.hasNetwork(mCurrentActivity)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.server_exception);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Saves the pressed item for the dialog and the delete task; returning true consumes the
		// long press.
		key = (FilterKey) mAdapter.getItem(position);
		showDeleteDialog();
		return true;
	}

	/** 删除Filter关键字的确认框 */
	public void showDeleteDialog() {
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips)
					.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Reads key.filter_word_id at tap time, starts the delete, then opens
							// the progress dialog that DelFilterTask closes.
							new DelFilterTask().execute(key.filter_word_id);
							showProgressDialog(R.string.add_filter_del);
							deleteDialog.cancel();
						}
					}).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteDialog.cancel();
						}
					}).create();
		}
		if (deleteDialog.isShowing()) {
			deleteDialog.cancel();
		} else {
			deleteDialog.setMessage(getString(R.string.add_filter_del_dialog_message, key.name));
			deleteDialog.show();
		}
	}

	/** 删除Filter关键字 */
	class DelFilterTask extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("filter_word_id", params[0].intValue() + "");
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest(
					"chat_groups/del_filterword", paramsMap);
			LogUtils.e("chat", "del = " + result);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				JsonHandler handler = gson.fromJson(result, JsonHandler.class);
				if (handler != null) {
					return "e0000".equalsIgnoreCase(handler.code);
				}
				return null;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showProgressDialog(R.string.add_filter_del);
			// Only true removes an item, namely whatever key holds when the task finishes; false
			// shows a failure toast, and null shows none, though the progress dialog is closed in
			// every case.
			if (Boolean.TRUE.equals(result)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_success);
				mAdapter.removeFilterKey(key);
				mAdapter.notifyDataSetChanged();
			} else if (result != null) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_failed);
			}
		}
	}

}
