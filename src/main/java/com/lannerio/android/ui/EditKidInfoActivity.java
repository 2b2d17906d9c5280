/*
 * Edits one text field, name, nick or health, of a child passed in the "kid" extra, chosen by the
 * "kid_flag" extra. On confirm, a non-empty entry is written into the child, saved through
 * ChildrenDbUtils, and returned to the caller as the "kid" extra of a RESULT_OK result.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.account.ChildrenDbUtils;
import com.lannerio.android.utils.ToastUtils;

/**
 * 编辑基本信息
 * 
 */
public class EditKidInfoActivity extends BaseActivity implements View.OnClickListener {
    private Children children;
    private String kidFlag;
    private ChildrenDbUtils mChildrenDbUtils;
    private EditText mEditInfo;
    private Button mSureBtn;
    private TextView mTitleName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_kidinfo;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    /**
     * Picks the title label from kidFlag, so it depends on initData having set the flag; an
     * unknown flag leaves the label empty.
     */
    @Override
    protected void initTitle() {
        String titleName = "";
        if ("name".equals(kidFlag)) {
            titleName = "名字";
        } else if ("nick".equals(kidFlag)) {
            titleName = "乳名";
        } else if ("health".equals(kidFlag)) {
            titleName = "病史";
        }
        mTitleName.setText(getResources().getString(R.string.title_edit_kid, titleName));
    }

    @Override
    protected void findViewById() {
        mEditInfo = (EditText) findViewById(R.id.et_info);
        mSureBtn = (Button) findViewById(R.id.bt_sure);
        mSureBtn.setOnClickListener(this);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The child arrives serialized, so edits change this copy, which is then saved and sent
        // back.
        children = (Children) intent.getSerializableExtra("kid");
        kidFlag = intent.getExtras().getString("kid_flag");
        mChildrenDbUtils = new ChildrenDbUtils(AppContext.getInstance().mDbManager);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            finish();
        } else if (viewId == R.id.bt_sure) {
            String editInfo = mEditInfo.getText().toString();
            // Empty input is rejected with a toast; with an unknown flag, the child is still saved
            // unchanged.
            if (!TextUtils.isEmpty(editInfo)) {
                if ("name".equals(kidFlag)) {
                    children.setName(editInfo);
                } else if ("nick".equals(kidFlag)) {
                    children.setNick(editInfo);
                } else if ("health".equals(kidFlag)) {
                    children.setHealth(editInfo);
                }
                mChildrenDbUtils.insertChildren(children);
                Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
                intent.putExtra("kid", children);
                // This intent only carries the updated child back to the caller; it is never
                // started.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_edit_not_null);
            }
        }
    }
}
