/*
 * Screen that invites a family member for one kid: the user enters a role and a mobile number, and
 * the invite is sent unless the local database already holds that mobile for this kid. The request
 * and the database insert both run on AddParentTask's background thread; on success the activity
 * finishes, otherwise a toast is shown.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Parent;
import com.lannerio.android.db.account.ParentDbUtils;
import com.lannerio.android.net.handler.ParentHandler;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

/** 新增家长 */
public class AddParentActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditRole, mEditPhone;
	private Button mSureBtn;
	private TextView mTitleName;
	private ParentDbUtils mParentDbUtils;

	/**
	 * Kid the invite belongs to, read from the "kid_id" extra, which gives 0 when absent.
	 */
	private long mKidId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back :
				finish();
				break;
			case R.id.bt_sure :
				String role = mEditRole.getText().toString();
				String mobile = mEditPhone.getText().toString();

				if (!TextUtils.isEmpty(role) && !TextUtils.isEmpty(mobile)) {
					// 该手机号尚未添加到当前宝宝时才提交
					Parent temp = mParentDbUtils.queryParentByMobile(mobile);
					// && binds before ||, so this reads (found and kid differs) or not found: a
					// mobile stored for kid 7 while mKidId is 9 is sent, while the same mobile
					// stored for kid 9 is rejected.
					if (temp != null && temp.kid_id.longValue() != mKidId || temp == null) {
						new AddParentTask().execute(new String[]{role, mobile});
					} else {
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_has_added);
					}

				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.register_inputerror);
				}
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_parent;
	}

	@Override
	protected void findViewById() {
		mEditRole = (EditText) findViewById(R.id.et_parent_role);
		mEditPhone = (EditText) findViewById(R.id.et_parent_phone);
		mSureBtn = (Button) findViewById(R.id.bt_sure);
		mSureBtn.setOnClickListener(this);

		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_add_family);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		Intent intent = getIntent();

		Bundle extras = intent.getExtras();

		mKidId = extras.getLong("kid_id");

		mParentDbUtils = new ParentDbUtils(AppContext.getInstance().mDbManager);

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	/**
	 * Blocking POST to kids/invite that returns the raw reply; it must run off the main thread, as
	 * AddParentTask does.
	 */
	public String createParent(String role, String mobile) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("kid_id", "" + mKidId);
		params.put("invite_role", role);
		params.put("invite_mobile", mobile);
		return AppContext.getInstance().mNetManager.sendHttpPostRequest("kids/invite", params);
	}

	class AddParentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String result = createParent(params[0], params[1]);
			Gson gson = new Gson();
			ParentHandler handler = gson.fromJson(result, ParentHandler.class);
			// On e0000 the returned parent is tagged with this kid and marked unconfirmed before
			// it is stored, so the duplicate check in onClick finds it next time.
			if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
				// 插入到数据库
				// 插入的时候加上kid_id
				Parent parent = handler.data;
				parent.setKid_id(mKidId);
				parent.setUnconfirm(true);
				mParentDbUtils.insertParent(handler.data);
				return true;
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A successful invite closes the screen; any failure, including a reply that does not
			// parse, leaves the screen open with a toast.
			if (result) {
				mCurrentActivity.finish();
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_add_family_false);
			}

		}

	}
}
