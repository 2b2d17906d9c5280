/*
 * Lets the user search schools by name and pick one to continue to the class list, carrying the
 * kid id and search tag from the intent. On start it requests the schools that invited the current
 * account's mobile number. Both requests answer through broadcasts handled in onReceive. One
 * adapter feeds two list views: invited results show the invite layout, and search results show
 * the scrolling list layout. A broadcast for a finished class application or a submitted school
 * closes the screen.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lannerio.android.db.account.School;
import com.lannerio.android.net.handler.SchoolListHandler;
import com.lannerio.android.ui.adapter.SchoolListAdapter;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mEditInfo;
    private Button mSearchBtn;
    private TextView mTitleName;
    private ListView mSchoolList;
    private TextView mTipsNoResult;
    private SchoolListAdapter mAdapter;
    private List<School> schools;
    private Button commitSchoolBtn;
    private long mCurrentKidId;
    private String mSearchTag;
    private View scrollLayout, inviteLayout;
    private ListView mSchoolsLv;
    /**
     * A single progress dialog, shown before a search and dismissed in onReceive.
     */
    private ProgressDialog mDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.bt_search:
            String schoolName = mEditInfo.getText().toString();
            if (!TextUtils.isEmpty(schoolName)) {
                mDialog.show();
                searchSchool(schoolName);
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.register_inputerror);
            }
            break;
        case R.id.bt_commit_my_school:
            startCommitSchoolActivity();
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void findViewById() {
        mEditInfo = (EditText) findViewById(R.id.et_info);
        mSearchBtn = (Button) findViewById(R.id.bt_search);
        mSearchBtn.setOnClickListener(this);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mSchoolList = (ListView) findViewById(R.id.lv_school_list);
        mTipsNoResult = (TextView) findViewById(R.id.tv_no_result);
        commitSchoolBtn = (Button) findViewById(R.id.bt_commit_my_school);
        commitSchoolBtn.setOnClickListener(this);
        scrollLayout = findViewById(R.id.sv_school_list_layout);
        inviteLayout = findViewById(R.id.ll_invite_layout);
        mSchoolsLv = (ListView) findViewById(R.id.lv_inviate_schools);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_search_school);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mDialog = new ProgressDialog(mCurrentActivity);
        mDialog.setTitle(R.string.title_search_school);
        mDialog.setMessage(getString(R.string.tips_dialog_search));
        mDialog.setIndeterminate(false);
        schools = new ArrayList<School>();
        mAdapter = new SchoolListAdapter(schools, mCurrentActivity);
        mSchoolList.setAdapter(mAdapter);
        mSchoolList.setOnItemClickListener(this);
        // Both list views share one adapter and one click listener, so a position always refers to
        // the current contents of mAdapter, whichever list is visible.
        mSchoolsLv.setAdapter(mAdapter);
        mSchoolsLv.setOnItemClickListener(this);
        // The intent must carry extras, because getExtras() is dereferenced directly. A missing
        // "kid_id" reads as 0.
        mCurrentKidId = getIntent().getExtras().getLong("kid_id");
        mSearchTag = getIntent().getExtras().getString("search_shcool_tag");

        // Sent on every start; the reply arrives as the "has_invited_schools" broadcast.
        checkInvitedSchools();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("search_school");
        filter.addAction("applyclass_closebefore");
        filter.addAction("commit_school_success");
        filter.addAction("has_invited_schools");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    private void searchSchool(String schoolName) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("q", schoolName);
        AppContext.getInstance().mNetManager.sendGetRequest("school/search", params);
    }

    @Override
    public void onReceive(String action, int broadcastStatus, Bundle intent) {
        super.onReceive(action, broadcastStatus, intent);
        // Dismissed for every received action, so the dialog closes whichever reply comes first.
        // Dismissing it when it is not showing has no visible effect.
        mDialog.dismiss();
        if ("search_school".equalsIgnoreCase(action)) {
            if (broadcastStatus != 1048580) {
                SchoolListHandler schoolResult = (SchoolListHandler) intent.get("search_school");
                if ("e0000".equalsIgnoreCase(schoolResult.code)) {
                    schools = schoolResult.data;
                    // A non-empty result replaces the adapter contents and switches to the
                    // scrolling result layout. An empty result hides the list but keeps the
                    // no-result tip and the commit-school button visible.
                    if(schools != null && schools.size() > 0){
                        mAdapter.clearDatas();
                        mAdapter.setDatas(schools);
                        mAdapter.notifyDataSetChanged();
                        mSchoolList.setVisibility(View.VISIBLE);
                        mTipsNoResult.setVisibility(View.VISIBLE);
                        commitSchoolBtn.setVisibility(View.VISIBLE);
                        scrollLayout.setVisibility(View.VISIBLE);
                        inviteLayout.setVisibility(View.GONE);
                    } else {
                        mSchoolList.setVisibility(View.GONE);
                        mTipsNoResult.setVisibility(View.VISIBLE);
                        commitSchoolBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_error_no_status);
                }
            }
        } else if ("applyclass_closebefore".equalsIgnoreCase(action)) {
            finish();
        } else if ("commit_school_success".equalsIgnoreCase(action)) {
            finish();
        } else if ("has_invited_schools".equalsIgnoreCase(action)) {
            if (broadcastStatus != 1048580) {
                // The invited-schools reply is read under the same "search_school" bundle key as a
                // search reply.
                SchoolListHandler schoolResult = (SchoolListHandler) intent.get("search_school");
                if ("e0000".equalsIgnoreCase(schoolResult.code)) {
                    schools = schoolResult.data;
                    // Results show only when at least one invited school comes back. Otherwise, or
                    // on an error code, the screen stays as it was and no toast appears.
                    if(schools != null && schools.size() > 0){
                        mAdapter.clearDatas();
                        mAdapter.addDatas(schools);
                        mAdapter.notifyDataSetChanged();
                        mSchoolList.setVisibility(View.VISIBLE);
                        mTipsNoResult.setVisibility(View.VISIBLE);
                        commitSchoolBtn.setVisibility(View.VISIBLE);
                        scrollLayout.setVisibility(View.GONE);
                        inviteLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the chosen school's id, name and logo, plus the kid id and search tag received by
        // this activity, on to ClassListActivity.
        School school = (School) mAdapter.getItem(position);
        Intent classListIntent = new Intent(mCurrentActivity, ClassListActivity.class);
        classListIntent.putExtra("school_id", school.getSchool_id());
        classListIntent.putExtra("kid_id", mCurrentKidId);
        classListIntent.putExtra("school_name", school.getName());
        classListIntent.putExtra("school_log", school.school_log);
        classListIntent.putExtra("search_shcool_tag", mSearchTag);
        UIUtils.startActivityWrapper(mCurrentActivity, classListIntent);
    }

    private void startCommitSchoolActivity() {
        Intent commitSchoolIntent = new Intent(mCurrentActivity, CommitSchoolActivity.class);
        UIUtils.startActivityWrapper(mCurrentActivity, commitSchoolIntent);
    }
    
    public void checkInvitedSchools() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The current account must exist and have a mobile number, which becomes the "mobile"
        // parameter of school/invited_schools.
        params.put("mobile", AppContext.getInstance().mAccountManager.getCurrentAccount().getMobile());
        AppContext.getInstance().mNetManager.sendGetRequest("school/invited_schools", params);
    }
}
