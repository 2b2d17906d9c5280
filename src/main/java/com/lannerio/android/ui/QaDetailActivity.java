/*
 * Shows one question, identified by the Integer "qa_id" extra, together with its replies, and lets
 * the user reply. Each onResume shows a loading dialog and runs GetQATask, which reads the
 * mCurrentPage page of "qa/replies" off the main thread and hands the question and any replies to
 * QaDetailAdapter. Pulling the list from its end and sending a reply go through mNetManager with
 * types 1048583 and 1048582. onReceive handles the "qa_detail" broadcast by those same types, and
 * only page loads advance mCurrentPage. The loaded question is kept in mQuestion so it can be
 * re-inserted after each append.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.QuestionReplies;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.net.handler.QaDetailHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.QaDetailAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

public class QaDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleName;
	private EditText mEtMessage;
	private Button mSendBtn;
	private PullToRefreshListView mListView;
	private QaDetailAdapter mAdapter;
	private int mQaId;
	private ProgressDialog mProgress;
	/**
	 * Next reply page to request: 0 before any load, set to 1 once the first load returns replies,
	 * then raised by one after each successful pull.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so returning to the activity requests the
		// mCurrentPage page again and appends any replies that come back.
		showProgressDialog();
		new GetQATask().execute();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qadetail_layout;
	}

	@Override
	protected void findViewById() {
		titleName = (TextView) findViewById(R.id.title_name);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.btn_send);
		mSendBtn.setEnabled(false);
		mSendBtn.setOnClickListener(this);
		mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
		mListView = (PullToRefreshListView) findViewById(R.id.jz_lv_qadetail);
		mEtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.d("s = " + s);
				LogUtils.d("start = " + start);
				LogUtils.d("before = " + before);
				LogUtils.d("count = " + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input keeps the send button disabled, so an empty reply cannot
				// be sent from it.
				if (s.toString().trim().length() > 0) {
					mSendBtn.setEnabled(true);
				} else {
					mSendBtn.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.jz_title_qa_detail);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		ImageLoader mImageLoader = new ImageLoader(mCurrentActivity, -1);
		mAdapter = new QaDetailAdapter(mCurrentActivity, mImageLoader);
		// The adapter routes its row clicks, such as jz_bt_report, to this activity's onClick.
		mAdapter.setOnClickListener(this);
		// The extra must be present as an Integer; it is sent as qa_post_id in every request.
		mQaId = (Integer) getIntent().getExtras().get("qa_id");
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				getReplies();
			}
		};
		mListView.setOnRefreshListener(onRefreshListener);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// Both indicators are cleared for any broadcast that reaches here, before the action is
		// checked, so the post dialog and the pull indicator close whatever the outcome.
		dismissPostProgressDialog();
		mListView.onRefreshComplete();
		if ("qa_detail".equalsIgnoreCase(action)) {
			// A failed request (1048580) comes with no bundle and gets the server-error toast.
			QaDetailHandler handler = bundle == null ? null : (QaDetailHandler) bundle
					.get("qa_replies");
			if (handler != null
					&& "e0000".equalsIgnoreCase(handler.code)) {
				if (handler.data != null
						&& handler.data.replies != null
						&& handler.data.replies.size() > 0) {
					// Both types append the replies and re-insert mQuestion, but only a page load
					// (1048583) moves mCurrentPage, e.g. from 1 to 2 after the first pull; posting
					// a reply leaves the page number unchanged.
					if (1048582 == type) {
						mAdapter.appendQas(handler.data.replies);
						mAdapter.insertProblem(mQuestion);
						mAdapter.notifyDataSetChanged();
					} else if (1048583 == type) {
						mAdapter.appendQas(handler.data.replies);
						mAdapter.insertProblem(mQuestion);
						mAdapter.notifyDataSetChanged();
						mCurrentPage++;
					}
				} else {
					// A success code with no replies still shows the generic error toast.
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.jz_tips_error);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.jz_tips_server_error);
			}
		}
	}

	public void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setMessage(getString(R.string.jz_dialog_message_inloading));
			mProgress.setIndeterminate(false);
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
		}
		mProgress.show();
	}

	public void disMissProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	private Dialog mWarningDialog;

	/**
	 * Any showing warning dialog is canceled and a new one is built on each call, so at most one
	 * is on screen.
	 */
	private void showWarningDialog() {
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setPositiveButton(R.string.jz_dialog_report,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setNegativeButton(R.string.jz_dialog_dismiss,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWarningDialog.dismiss();
					}
				});
		builder.setTitle(R.string.jz_dialog_title_qadetail);
		builder.setMessage(getString(R.string.jz_dialog_report_message));
		mWarningDialog = builder.create();
		mWarningDialog.show();

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("qa_detail");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.jz_bt_report:
			Long timestamp = (Long) v.getTag();
			showWarningDialog();
			break;
		case R.id.btn_send:
			// The field is cleared before posting, and the text is sent untrimmed, as typed.
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				String text = mEtMessage.getText().toString();
				mEtMessage.setText("");
				postReplies(text);
				showPostProgressDialog();
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
			}
			break;
		default:
			break;
		}
	}

	private void postReplies(String text) {
		TreeMap<String, String> paramsMap = new TreeMap<>();
		// The request is tagged with type 1048582, which onReceive matches to treat it as a posted
		// reply.
		paramsMap.put("qa_post_id", "" + mQaId);
		paramsMap.put("text", text);
		AppContext.getInstance().mNetManager.sendPostRequest("qa/replies",
				paramsMap, 1048582);
	}

	private void getReplies() {
		TreeMap<String, String> paramsMap = new TreeMap<>();
		paramsMap.put("qa_post_id", "" + mQaId);
		// Uses mCurrentPage as it stands; onReceive increments it only after a page arrives, so a
		// failed pull asks for the same page again.
		paramsMap.put("p", "" + mCurrentPage);
		AppContext.getInstance().mNetManager.sendGetRequest("qa/replies",
				paramsMap, 1048583);
	}

	/**
	 * Kept separate from mProgress so the reply post and the page load each have their own dialog,
	 * closed by its own path.
	 */
	private ProgressDialog mPostProgress;

	public void showPostProgressDialog() {
		if (mPostProgress == null) {
			mPostProgress = new ProgressDialog(mCurrentActivity);
			mPostProgress.setTitle(R.string.jz_dialog_title_qadetail);
			mPostProgress.setMessage(getString(R.string.tips_commit_answer));
			mPostProgress.setIndeterminate(false);
			mPostProgress.setCancelable(true);
			mPostProgress.setCanceledOnTouchOutside(false);
		}
		mPostProgress.show();
	}

	public void dismissPostProgressDialog() {
		if (mPostProgress != null && mPostProgress.isShowing()) {
			mPostProgress.dismiss();
		}
	}

	/**
	 * Question from the latest GetQATask result, kept so onReceive can put it back into the
	 * adapter after appending replies.
	 */
	private Qa mQuestion;

	/**
	 * Blocking load of the current page through sendHttpGetRequest; it returns the parsed data
	 * only for code e0000, and null otherwise, including for an empty response.
	 */
	class GetQATask extends AsyncTask<Void, Void, QuestionReplies> {

		@Override
		protected QuestionReplies doInBackground(Void... params) {
			TreeMap<String, String> paramsMap = new TreeMap<>();
			paramsMap.put("qa_post_id", "" + mQaId);
			paramsMap.put("p", "" + mCurrentPage);
			String result = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("qa/replies", paramsMap);
			if (!TextUtils.isEmpty(result)) {
				QaDetailHandler readHandler = new Gson().fromJson(result,
						QaDetailHandler.class);
				if (readHandler != null
						&& "e0000".equals(readHandler.code)) {
					{
						return readHandler.data;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QuestionReplies result) {
			super.onPostExecute(result);
			disMissProgressDialog();
			if (result != null) {
				if (result.replies != null && result.replies.size() > 0) {
					// The counter is set to 1 rather than incremented, so the next pull asks for
					// page 1 whatever page this load read.
					mCurrentPage = 1;
					mAdapter.appendQas(result.replies);
				}
				// The question is stored and inserted even when there are no replies, so a
				// question with no answers still shows.
				mQuestion = result.question;
				mAdapter.insertProblem(result.question);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
