/*
 * Lets the logged-in parent publish a question with a title, an optional description and, when the
 * account has children, the child it concerns. initData loads the current account and builds
 * kidsNameArrays from its kids in list order, so the index that the chooser dialog stores in
 * currentKIdPosition is also an index into mAccount.kids. The publish button runs
 * PublishQuestionTask, which posts to "qa" off the main thread and saves the returned question
 * through QaDbUtils. The activity then finishes, or a failure toast is shown.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.jz.QaDbUtils;
import com.lannerio.android.net.handler.PostQaHandler;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class ParentAskActivity extends BaseActivity implements View.OnClickListener {

	private EditText mAskTitle;
	private EditText mAskDescription;

	private TextView mTitleName;
	private TextView mSelectedChild;
	private ImageButton mBackBtn;
	private Button mPublicBtn;

	private Account mAccount;
	private AccountDbUtils mAccountDbUtils;
	private String[] kidsNameArrays;
	private AlertDialog mListDialog;
	/**
	 * Cancelable, so the user can hide it with back while the post keeps running; onPostExecute
	 * still dismisses it and acts on the result.
	 */
	private ProgressDialog mProgress;
	private QaDbUtils mQaDbUtils;
	/**
	 * Index of the chosen child in both kidsNameArrays and mAccount.kids; it starts at 0, the
	 * first child, and only the chooser dialog changes it.
	 */
	private int currentKIdPosition;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ask_layout;
	}

	@Override
	protected void findViewById() {
		mAskTitle = (EditText) findViewById(R.id.et_ask_title);
		mAskDescription = (EditText) findViewById(R.id.et_ask_text);
		mTitleName = (TextView) this.findViewById(R.id.title_name);
		mSelectedChild = (TextView) findViewById(R.id.selected_child);
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mPublicBtn = (Button) findViewById(R.id.jz_ask_public);

		mBackBtn.setVisibility(View.VISIBLE);
		mPublicBtn.setVisibility(View.VISIBLE);

		mBackBtn.setOnClickListener(this);
		mPublicBtn.setOnClickListener(this);
		mSelectedChild.setOnClickListener(this);

	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.jz_titlename_ask);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mProgress = new ProgressDialog(mCurrentActivity);
		mProgress.setMessage(getString(R.string.jz_dialog_messag_ask));
		mProgress.setIndeterminate(false);
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mQaDbUtils = new QaDbUtils();
		mAccountDbUtils = new AccountDbUtils(
				AppContext.getInstance().mDbManager);
		mAccount = mAccountDbUtils.getCurrentLoginAccount();
		kidsNameArrays = getKidNameArray(mAccount.kids);
		// The array is null when the account has no children; the chooser then keeps the
		// visibility the layout gives it, and no kid_id is sent.
		if (kidsNameArrays != null) {
			mSelectedChild.setVisibility(View.VISIBLE);
			mSelectedChild.setText(getString(R.string.ask_for_which_baby,
					kidsNameArrays[0]));
		}
		currentKIdPosition = 0;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mFilter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.jz_ask_public:
			String title = mAskTitle.getEditableText().toString();
			String text = mAskDescription.getEditableText().toString();
			// Only an empty title is refused; a title of spaces passes, and the description may be
			// empty.
			if (!TextUtils.isEmpty(title)) {
				mProgress.show();
				new PublishQuestionTask().execute(title, text);
			} else {
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.jz_tips_qatab_cannot_null);
			}
			break;
		case R.id.selected_child:
			showKidsList();
			break;
		default:
			break;
		}
	}

	public void showKidsList() {
		// The dialog is built once and reused, so its items are the names known when the chooser
		// is first opened.
		if (mListDialog == null) {
			mListDialog = new AlertDialog.Builder(mCurrentActivity).setItems(
					kidsNameArrays, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							currentKIdPosition = which;
							String kidName = kidsNameArrays[which];
							mSelectedChild.setText(getString(
									R.string.ask_for_which_baby, kidName));
						}
					}).create();
		}
		if (!mListDialog.isShowing()) {
			mListDialog.show();
		}
	}

	/**
	 * Sends the title, the text and an optional kid_id to "qa" as a sorted map. It returns true
	 * only when the reply parses with code e0000 and non-null data, which is stored locally first;
	 * an empty reply, another code or missing data all give false.
	 */
	class PublishQuestionTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			TreeMap<String, String> paramsMap = new TreeMap<>();
			paramsMap.put("title", params[0]);
			paramsMap.put("text", params[1]);
			// kidsNameArrays is non-null exactly when mAccount.kids has entries, so
			// currentKIdPosition is a valid index here; e.g. with kids [A, B] and B picked, kid_id
			// is B's id.
			if (kidsNameArrays != null) {
				paramsMap.put("kid_id", ""
						+ mAccount.kids.get(currentKIdPosition).getKid_id());
			}
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("qa", paramsMap);
			if (!TextUtils.isEmpty(result)) {
				PostQaHandler handler = new Gson().fromJson(result,
						PostQaHandler.class);
				if (handler != null && "e0000".equals(handler.code)) {
					if (handler.data != null) {
						mQaDbUtils.insertQa(handler.data);
						return true;
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			if (result) {
				finish();
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.jz_ask_publish_fail);
			}

		}
	}

	/**
	 * Returns null, not an empty array, for a null or empty list, and callers test for null to
	 * tell whether there are children.
	 */
	public String[] getKidNameArray(List<Children> kids) {
		String[] KidNameArray = null;
		if (kids != null && kids.size() > 0) {
			KidNameArray = new String[kids.size()];
			for (int i = 0; i < kids.size(); i++) {
				KidNameArray[i] = kids.get(i).getName();
			}
		}
		return KidNameArray;
	}
}
