/*
 * Shows one class of a school and lets the user apply to join it for a kid. The school, class and
 * kid ids and names arrive as intent extras, normally from ClassListActivity. The join button
 * first checks the local school table for an existing row with this class and kid, so a class
 * already joined is not applied for twice. Otherwise ApplayJoinTask POSTs to "school/register". On
 * code "e0000" it stores the returned School locally, closes this screen and moves on to
 * KidInfoActivity. It also broadcasts "applyclass_closebefore", which makes ClassListActivity
 * finish as well.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.School;
import com.lannerio.android.db.account.SchoolDbUtils;
import com.lannerio.android.net.handler.JoinSchoolHandler;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

public class ClassInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the "start_kidinfo_tag" extra to mark this screen as the origin of the
     * KidInfoActivity launch.
     */
    public static final String KIDINFO_TAG = "ClassInfoActivity";
    private TextView mTitleName;
    private TextView mSchoolNameTv;
    private TextView mClassesNameTv;
    private ImageView mSchoolIcon;

    private long mKidId;
    private String mSearchTag;
    private String schoolName;
    private String classesName;
    private String schoolLog;

    private ImageLoader mImageLoader;
    private SchoolDbUtils mSchoolDbUtils;
    private long mClassesId;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.bt_join_school) {//加入班级
            // The duplicate check uses only the local database, filled by earlier successful joins
            // in ApplayJoinTask.
            if (checkIsAdded()) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_class_is_applyed);
            } else {
                new ApplayJoinTask().execute();
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_info;
    }

    @Override
    protected void findViewById() {
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        Button mJoinBtn = (Button) findViewById(R.id.bt_join_school);
        mJoinBtn.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mSchoolNameTv = (TextView) findViewById(R.id.tv_school_name);
        mClassesNameTv = (TextView) findViewById(R.id.tv_classes_name);
        mSchoolIcon = (ImageView) findViewById(R.id.riv_school_icon);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_class_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Expects getExtras() to be non-null. A missing long key reads as 0, and the keys
        // "classed_name" and "search_shcool_tag" must match the caller's spelling.
        mKidId = intent.getExtras().getLong("kid_id");
        mClassesId = intent.getExtras().getLong("classes_id");
        schoolName = intent.getExtras().getString("school_name");
        schoolLog = intent.getExtras().getString("school_log");
        classesName = intent.getExtras().getString("classed_name");
        mSearchTag = intent.getExtras().getString("search_shcool_tag");
        mSchoolNameTv.setText(schoolName);
        mClassesNameTv.setText(classesName);

        mSchoolDbUtils = new SchoolDbUtils(AppContext.getInstance().mDbManager);
        mImageLoader = new ImageLoader(mCurrentActivity,-1);
        // The logo is requested only when a URL was passed. Otherwise the icon keeps its layout
        // default.
        if (!TextUtils.isEmpty(schoolLog)) {
            mImageLoader.get(schoolLog, mSchoolIcon);
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    class ApplayJoinTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            String result = aplayJoinRequest();
            if (!TextUtils.isEmpty(result)) {
                JoinSchoolHandler handler = new Gson().fromJson(result, JoinSchoolHandler.class);
                // Only code "e0000", in any case, counts as success. Any other code returns false
                // and shows the failure toast.
                if ("e0000".equalsIgnoreCase(handler.code)) {
                    School mSchool = handler.data;
                    // The class name and kid id from this screen are set on the returned School
                    // before it is saved, so the stored row belongs to this kid.
                    mSchool.setClass_name(classesName);
                    mSchool.setKid_id(mKidId);
                    // The insert runs on the background thread, before onPostExecute reacts to the
                    // result.
                    mSchoolDbUtils.insertSchool(mSchool);
                    return true;
                }

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // This screen finishes before KidInfoActivity is started, so going back from there
                // does not return here.
                mCurrentActivity.finish();
                startKidInfoActivity();
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.join_class_fail);
            }
        }
    }

    public void startKidInfoActivity() {
        Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
        intent.putExtra("kid", mKidId);
        intent.putExtra("start_kidinfo_tag", KIDINFO_TAG);
        // In the "first_regist" flow no KidInfoActivity is started and this screen only finishes.
        // Otherwise FLAG_ACTIVITY_CLEAR_TOP reuses a KidInfoActivity already in the task and
        // closes everything above it.
        if ("first_regist".equals(mSearchTag)) {
            finish();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UIUtils.startActivityWrapper(mCurrentActivity, intent);
        }

        // Sent in both branches, so ClassListActivity, which listens for this action, closes too.
        AppContext.getInstance().getBroadcast().sendBroadcast("applyclass_closebefore", 1048581);
    }

    public String aplayJoinRequest() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The ids go out as decimal strings. For example, a class id of 42 becomes "42".
        params.put("class_id", mClassesId + "");
        params.put("kid_id", mKidId + "");
        return AppContext.getInstance().mNetManager.sendHttpPostRequest("school/register", params);
    }

    public boolean checkIsAdded() {
        School mSchool = mSchoolDbUtils.querySchooolByClassIdAndKidId(mClassesId, mKidId);
        return mSchool != null;
    }
}
