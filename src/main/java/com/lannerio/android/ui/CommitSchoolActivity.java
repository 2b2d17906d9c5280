/*
 * Form for submitting a school, with its name, province, district, contact phone and contact
 * person. On submit, onClick rejects the form if any field is empty. Otherwise it packs four
 * strings (province and district joined) and runs CommitSchoolTask while a progress dialog is
 * shown. The task POSTs them to "school/request" and returns the response code. onPostExecute
 * closes the dialog, and on "e0000" it toasts success, finishes and broadcasts
 * "commit_school_success"; on any other result it toasts failure.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class CommitSchoolActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleName;
    /**
     * Created lazily on the first submit and reused afterwards. Only the message is reset each
     * time.
     */
    private ProgressDialog mProgressDialog;
    // 学校名称
    private EditText mSchoolNameEt;
    // 学校所在省
    private EditText mSchoolProviceEt;
    // 学校所在区/县
    private EditText mSchoolAreaEt;
    // 联系电话
    private EditText mSchoolContactEt;
    // 联系人
    private EditText mSchoolMangerEt;
    @Override
    public void onClick(View v) {
        if ( R.id.back == v.getId() ) {
            finish();
        } else if ( R.id.bt_commit_school == v.getId() ) {
            String mSchoolName = mSchoolNameEt.getText().toString();
            String mSchoolProvice = mSchoolProviceEt.getText().toString();
            String mSchoolArea = mSchoolAreaEt.getText().toString();
            String mSchoolContact = mSchoolContactEt.getText().toString();
            String mSchoolManager = mSchoolMangerEt.getText().toString();
            // All five fields are required. TextUtils.isEmpty only rejects zero length, so input
            // made only of spaces counts as filled.
            if ( TextUtils.isEmpty(mSchoolName) || TextUtils.isEmpty(mSchoolProvice)
                    || TextUtils.isEmpty(mSchoolArea) || TextUtils.isEmpty(mSchoolContact)
                    || TextUtils.isEmpty(mSchoolManager)
                    ) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_has_no_fill);
            } else {
                // The array order must match the indices read in doInBackground: 0 name, 1
                // address, 2 phone, 3 contact. Province and district are joined with no separator,
                // so "A" plus "B" is sent as "AB".
                String[] params =
                        { mSchoolName, mSchoolProvice + mSchoolArea, mSchoolContact, mSchoolManager };
                new CommitSchoolTask().execute(params);
                // The dialog is shown after execute, but onPostExecute cannot dismiss it first. It
                // is posted to the main thread, which stays busy until this click handler returns.
                showProgressDialog();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commit_school;
    }

    @Override
    protected void findViewById() {
        mSchoolNameEt = (EditText) findViewById(R.id.et_school_name);
        mSchoolProviceEt = (EditText) findViewById(R.id.et_school_province);
        mSchoolAreaEt = (EditText) findViewById(R.id.et_school_area);
        mSchoolContactEt = (EditText) findViewById(R.id.et_school_contact);
        mSchoolMangerEt = (EditText) findViewById(R.id.et_manager_name);
        mTitleName = (TextView) findViewById(R.id.title_name);
        findViewById(R.id.bt_commit_school).setOnClickListener(this);
        View view = findViewById(R.id.back);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_commit_kid_school);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    private void showProgressDialog() {
        if ( mProgressDialog == null ) {
            mProgressDialog = new ProgressDialog(mCurrentActivity);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(getString(R.string.tips_commit_data));
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
            mProgressDialog.dismiss();
        }
    }

    class CommitSchoolTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put("school_name", params[ 0 ]);
            map.put("address", params[ 1 ]);
            map.put("phone_number", params[ 2 ]);
            map.put("contact_name", params[ 3 ]);
            // The request runs on the background thread. Its raw reply is reduced below to just
            // the response code.
            String result =
                    AppContext.getInstance().mNetManager.sendHttpPostRequest("school/request", map);
            JsonHandler handler;
            try {
                // A null reply makes Gson return null, and a parse error is caught. Both cases
                // give a null code, which onPostExecute treats as failure.
                handler = new Gson().fromJson(result, JsonHandler.class);
            } catch ( JsonParseException e ) {
                handler = null;
            }
            return handler != null ? handler.code : null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // equalsIgnoreCase(null) is false, so a null code lands in the failure branch.
            if ( "e0000".equalsIgnoreCase(result) ) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_commit_school_success);
                finish();
                // The broadcast still goes out because finish only schedules the close and does
                // not stop this method.
                AppContext.getInstance().sendBroadcast("commit_school_success", 1048581);
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_commit_school_failed);
            }
        }
    }

}
