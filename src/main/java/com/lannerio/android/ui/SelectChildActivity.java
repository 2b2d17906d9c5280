/*
 * Shows the relationships passed in the "relationship" extra as a selectable list, confirms them
 * with the server, then moves on. SelectChildAdapter is given mMessageHandler and reports
 * selection changes through MESSAGE_NOSELECT and MESSAGE_SELECTED. The handler relabels the next
 * button and records mIsSelected. On next, the target screen is chosen from mIsSelected, the
 * account's kids and Config.IS_CP. A ConfirmRunnable is then queued on the thread pool and the
 * activity finishes. The runnable posts the adapter's mAllRelations, each tagged checked or not,
 * to "kids/confirmed", and bulk-inserts the returned children into the local database when the
 * reply code is "e0000".
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.bean.Relationship;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.ChildrenDbUtils;
import com.lannerio.android.net.handler.ChildrenHandler;
import com.lannerio.android.ui.adapter.SelectChildAdapter;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SelectChildActivity extends BaseActivity implements
		View.OnClickListener {

	ListView mListView;
	SelectChildAdapter mAdapter;
	Button mNextBtn;
	/**
	 * Values of msg.what handled by mMessageHandler: MESSAGE_NOSELECT clears mIsSelected and
	 * MESSAGE_SELECTED sets it.
	 */
	public static final int MESSAGE_NOSELECT = 0;
	public static final int MESSAGE_SELECTED = 1;
	/**
	 * Mirrors the last selection message from the adapter; it is only read when the next button is
	 * tapped.
	 */
	boolean mIsSelected = false;
	TextView mTextDesView;
	ChildrenDbUtils mChildrenDbutils;
	private Account mAccount;
	private TextView mTitleName;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_selectchild_layout;
	}

	@Override
	protected void findViewById() {
		mNextBtn = (Button) findViewById(R.id.bt_next);
		mNextBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.child_panel);

		mTextDesView = (TextView) findViewById(R.id.iv_childdescr);
		mTitleName = (TextView) findViewById(R.id.title_name);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_baby_info);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mChildrenDbutils = new ChildrenDbUtils(
				AppContext.getInstance().mDbManager);
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mAdapter = new SelectChildAdapter(mCurrentActivity, mMessageHandler);
		// The extra may be absent, leaving allrealations null. The count text is only set for a
		// non-empty list, but the adapter is loaded with whatever was passed.
		@SuppressWarnings("unchecked")
		List<Relationship> allrealations = (List<Relationship>) getIntent()
				.getSerializableExtra("relationship");

		if (allrealations != null && allrealations.size() > 0) {
			// The format string receives the number of relationships; three entries give
			// selectchild_title formatted with 3.
			mTextDesView.setText(getString(R.string.selectchild_title,
					allrealations.size()));
		}
		mListView.setAdapter(mAdapter);
		mAdapter.loadDataAndRefresh(allrealations);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_next:
			if (mIsSelected) {

				// With a selection the next screen is always the main tabs; IS_CP picks the
				// fragment-based variant.
				if(Config.IS_CP){
					 intent = new Intent(mCurrentActivity,
								MainTabsFragmentActivity.class);
					}else{
					 intent = new Intent(mCurrentActivity,
								MainTabsActivity.class);
				}
			} else {
				// With nothing selected, go to the main tabs only if the account already has kids;
				// otherwise create a child, tagged from_which=key_regist so that CreateChildActivity goes
				// on to the main tabs as well.
				if (mAccount.kids != null && mAccount.kids.size() > 0) {
					
					if(Config.IS_CP){
						 intent = new Intent(mCurrentActivity,
									MainTabsFragmentActivity.class);
						}else{
						 intent = new Intent(mCurrentActivity,
									MainTabsActivity.class);
					}
				} else {
					intent = new Intent(mCurrentActivity,
							CreateChildActivity.class);
					intent.putExtra("from_which", "key_regist");
				}
			}

			// Confirm the children relationships in the background
			ThreadPoolManager.getInstance().addTask(new ConfirmRunnable());
			// The confirm task is queued before this screen starts the next one and finishes. It
			// runs on a pool thread and still reads mAdapter and mChildrenDbutils from this
			// instance.
			startActivity(intent);
			mCurrentActivity.finish();
			break;
		default:
		}
	}

	public Handler mMessageHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// dispatchMessage is overridden, so the normal dispatch runs first and then this
			// switch runs for every message sent to the handler. Unknown codes change nothing.
			switch (msg.what) {
			case MESSAGE_NOSELECT:
				mNextBtn.setText(R.string.selectchild_alerterror);
				mIsSelected = false;
				break;
			case MESSAGE_SELECTED:
				mNextBtn.setText(R.string.selectchild_logincheck);
				mIsSelected = true;
				break;
			default:
			}

		}
	};

	/**
	 * Builds the single confirm_ids parameter. Each relationship becomes its confirm_id followed
	 * by "|1" if checked or "|0" if not, and entries are joined by commas. For example, id 12
	 * checked and id 15 unchecked give "12|1,15|0". An empty list gives "".
	 */
	public TreeMap<String, String> getRequestFromRelationships(
			List<Relationship> selectedRelationships) {
		TreeMap<String, String> treemaps = new TreeMap<String, String>();
		int count = selectedRelationships.size();
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < count; i++) {
			Relationship mShip = selectedRelationships.get(i);
			// Only entries before the last get a trailing comma, so separators sit strictly
			// between entries.
			if (i < count - 1) {
				value.append(mShip.confirm_id);
				value.append(getSelectedParams(mShip));
				value.append(",");
			} else {
				value.append(mShip.confirm_id);
				value.append(getSelectedParams(mShip));
			}
		}

		treemaps.put("confirm_ids", value.toString());
		return treemaps;

	}

	private String getSelectedParams(Relationship mShip) {
		if (mShip.isChecked) {
			return "|1";

		} else {
			return "|0";
		}

	}

	class ConfirmRunnable implements Runnable {
		@Override
		public void run() {
			// The returned string is parsed as JSON into a ChildrenHandler. This whole exchange
			// runs on the pool thread, not the UI thread.
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("kids/confirmed",
							getRequestFromRelationships(mAdapter.mAllRelations));
			ChildrenHandler handler = new Gson().fromJson(result,
					ChildrenHandler.class);
			// Gson yields null for null or empty input, which the null check covers. Children are
			// stored only when the code equals "e0000", ignoring case.
			if (handler != null && handler.code.equalsIgnoreCase("e0000")) {

				mChildrenDbutils.bulkInsert(handler.data);

			}
		}
	}

}
