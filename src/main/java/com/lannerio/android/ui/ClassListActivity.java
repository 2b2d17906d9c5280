/*
 * Lists the classes of one school and forwards the chosen class to ClassInfoActivity. initData
 * reads the kid, the school and the search tag from the intent, attaches an empty adapter, and
 * starts GetClassListTask. The task GETs "school/classes" for the school id and loads the result
 * into the adapter. Tapping a row copies those extras, plus the class id and name, into the
 * ClassInfoActivity intent. The screen also registers for "applyclass_closebefore" and finishes
 * when it arrives, which ClassInfoActivity broadcasts after a successful join.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.Classes;
import com.lannerio.android.net.handler.ClassesListHandler;
import com.lannerio.android.ui.adapter.SearchClassesListAdapter;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ClassListActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener {

    private TextView mTitleName;
    private ListView mListView;
    /**
     * These values come from the intent and exist only to be passed on to ClassInfoActivity on a
     * row tap.
     */
    private long mCurrentKidId;
    private SearchClassesListAdapter mAdapter;
    private long mSchoolId;
    private String mSchoolName;
    private String mSchoolLog;
    private String mSearchTag;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.bt_sure) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_list;
    }

    @Override
    protected void findViewById() {
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mListView = (ListView) findViewById(R.id.lv_class_list);

    }

    @Override
    protected void initTitle() {
        // mSchoolName is assigned only in initData, so the title shows the school name only if
        // initData has already run.
        mTitleName.setText(mSchoolName);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mCurrentKidId = intent.getExtras().getLong("kid_id");
        mSchoolId = intent.getExtras().getLong("school_id");
        mSchoolName = intent.getExtras().getString("school_name");
        mSchoolLog = intent.getExtras().getString("school_log");
        mSearchTag = intent.getExtras().getString("search_shcool_tag");
        // The list starts empty so it can be attached right away. GetClassListTask fills it later
        // through setDatas.
        List<Classes> datas = new ArrayList<Classes>();
        mAdapter = new SearchClassesListAdapter(datas, mCurrentActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        new GetClassListTask().execute();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("applyclass_closebefore");
    }

    @Override
    public void onReceive(String actionName, int msgType, Bundle bundle) {
        super.onReceive(actionName, msgType, bundle);
        // Ends this screen once ClassInfoActivity reports a successful join, so it is not left in
        // the back stack.
        if ("applyclass_closebefore".equalsIgnoreCase(actionName)) {
            finish();
        }
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    class GetClassListTask extends AsyncTask<Void, Void, List<Classes>> {

        @Override
        protected List<Classes> doInBackground(Void... params) {
            String result = getClassList();
            // Gson returns null for a null or empty response, and the null check below covers that
            // case.
            ClassesListHandler handler = new Gson().fromJson(result, ClassesListHandler.class);
            if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
                return handler.data;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Classes> result) {
            super.onPostExecute(result);
            // A non-null empty list replaces the rows with nothing and shows no toast. Only a null
            // result, from a failure or a non-"e0000" code, shows the "no class" tip.
            if (result != null) {
                mAdapter.setDatas(result);
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_class);
            }
        }
    }

    public String getClassList() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("school_id", mSchoolId + "");
        return AppContext.getInstance().mNetManager.sendHttpGetRequest("school/classes", params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are Classes, filled from the list returned by GetClassListTask.
        Classes classes = (Classes) mAdapter.getItem(position);
        Intent intent = new Intent(mCurrentActivity, ClassInfoActivity.class);
        intent.putExtra("classes_id", classes.getClase_id());
        intent.putExtra("kid_id", mCurrentKidId);
        intent.putExtra("school_name", mSchoolName);
        // The key is spelled "classed_name" because ClassInfoActivity reads it under that exact
        // key.
        intent.putExtra("classed_name", classes.getName());
        intent.putExtra("school_log", mSchoolLog);
        intent.putExtra("search_shcool_tag", mSearchTag);
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }
}
