/*
 * Shows one child's profile, loaded from the local database by the id in the starting intent, and
 * lets the user edit it. The field `children` is the working copy that every editor writes into.
 * Role and ethnicity use single-choice dialogs, birthday uses a date picker, gender uses a radio
 * group, and name, nick and health use EditKidInfoActivity. An edited child returned from that
 * screen is saved locally, posted to the server by UpdateChildTask, and then the activity
 * finishes. Avatars go through a gallery pick, then a crop, then UploadAvatarTask. Each onResume
 * re-reads the child so the parent and class lists pick up rows added in other screens.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.account.ChildrenDbUtils;
import com.lannerio.android.db.account.Parent;
import com.lannerio.android.db.account.ParentDbUtils;
import com.lannerio.android.db.account.School;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.UploadAvatarHandler;
import com.lannerio.android.ui.adapter.ClassListAdapter;
import com.lannerio.android.ui.adapter.ParentListAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as the click listener for every row and button, and onClick tells them apart by view id.
 */
public class KidInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags for the two add buttons. Both modules use the same layout, so both buttons have the id
     * bt_kidinfo_add and only the tag tells them apart.
     */
    private static final String BTN_TAG_CLASS = "class";

    private static final String BTN_TAG_PARENT = "parent";

    /**
     * Request code for EditKidInfoActivity. A result with this code carries the edited child under
     * "kid".
     */
    private static final int REQUEST_CODE = 200;

    /**
     * The gallery result and the crop result use these codes to chain pick, then crop, then upload
     * in onActivityResult.
     */
    public static final int RESULT_LOAD_IMAGE = 120;

    public static final int RESULT_CROP_IMAGE = 121;

    private TextView mKidName;

    private TextView mKidNick;

    private TextView mKidBirth;

    private TextView mKidEthnic;

    private TextView mKidHealth;

    private ListView mParentListView;

    private ListView mClassListView;

    private ImageView mAvatar;

    private String mAccoutRole;

    /**
     * Either "m" or "f". This default applies only when no stored child exists, and it selects the
     * boy button.
     */
    private String mKidSex = "m";

    private TextView mRelation;

    /**
     * Set when the name, nick or birthday row is opened, or when a gender, ethnicity or role is
     * chosen. While it is true, leaving asks whether to save.
     */
    private boolean dataUpdataFlag = false;

    private TextView mTitleName;

    /**
     * The working copy that every editor mutates. It is the object written to the database and
     * sent to the server.
     */
    private Children children;

    private ParentListAdapter mParentListAdapter;

    private ClassListAdapter mClassAdapter;

    private ChildrenDbUtils mChildrenDbUtils;

    private ImageLoader mImageLoader;

    private AlertDialog mModifyTipsDialog;

    /**
     * Preferences file holding the "cat_weight" and "cat_temp" flags, which hide the "new" badges
     * once set.
     */
    private SharePreferenceUtil mSpUtils;

    private ScrollView mSview;

    private ParentDbUtils mParentDbUtils;

    private ParentDbUtils mPrentDbUtils;

    private String mBtnTag;

    /**
     * Result of getNewJoinSchool on the last refresh. When it is non-null and the screen was
     * opened from ClassInfoActivity, the join-success dialog is shown.
     */
    private School mLastJoined;

    /**
     * Value of the "start_kidinfo_tag" extra, refreshed by onNewIntent.
     */
    private String tag;

    private ImageView mNewTag;

    private ImageView mTempNewTag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kids_info;
    }

    /**
     * Binds the views and attaches the listeners. initData and initTitle read the fields set here,
     * so this must run before them.
     */
    @Override
    protected void findViewById() {
        // 选择
        View relation = findViewById(R.id.rl_relation);
        relation.setOnClickListener(this);
        // 姓名
        View mViewKidName = findViewById(R.id.rl_kid_name);
        mViewKidName.setOnClickListener(this);
        // 昵称
        View mViewKidNick = findViewById(R.id.rl_kid_nick);
        mViewKidNick.setOnClickListener(this);
        // 生日
        View mViewKidBirth = findViewById(R.id.rl_kid_birth);
        mViewKidBirth.setOnClickListener(this);
        // 民族
        View mViewKidEthnic = findViewById(R.id.rl_kid_ethnic);
        mViewKidEthnic.setOnClickListener(this);
        // 疾病
        View mViewKidHealth = findViewById(R.id.rl_kid_health);
        mViewKidHealth.setOnClickListener(this);
        //体重
        View mViewKidweight = findViewById(R.id.rl_kid_weight);
        mViewKidweight.setOnClickListener(this);
        //体温
        View mViewKidtemp = findViewById(R.id.rl_kid_temp);
        mViewKidtemp.setOnClickListener(this);
        // 显示选择的角色
        mRelation = (TextView) findViewById(R.id.tv_kid_relation);
        mKidName = (TextView) findViewById(R.id.tv_babyname);
        mKidNick = (TextView) findViewById(R.id.tv_kid_nick);
        mKidBirth = (TextView) findViewById(R.id.tv_kid_birth);
        mKidEthnic = (TextView) findViewById(R.id.tv_kid_ethnic);
        mKidHealth = (TextView) findViewById(R.id.tv_kid_health);
        mNewTag = (ImageView) findViewById(R.id.iv_new_tag);
        mTempNewTag = (ImageView) findViewById(R.id.iv_temp_new_tag);
        mSexSelectGroupPanel = (RadioGroup) findViewById(R.id.selectsex_panel);
        // Each module is a copy of the same layout, so its inner views are looked up inside its
        // own container to avoid matching the other module's views.
        initParentListModule();
        initClassListModule();
        View mBack = findViewById(R.id.back);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mSview = (ScrollView) findViewById(R.id.sv_parent_layout);
        mSview.setFocusable(true);
        mAvatar = (ImageView) findViewById(R.id.iv_kid_avatar);//头像
        mAvatar.setOnClickListener(this);
    }

    /**
     * The class list opens a calendar for the tapped class. The parent list has no item action.
     */
    private void initClassListModule() {
        View mClassListLayout = findViewById(R.id.module_class_list);
        TextView mModuleName = (TextView) mClassListLayout.findViewById(R.id.kidinfo_module_name);
        mModuleName.setText(R.string.module_class);
        mClassListView = (ListView) mClassListLayout.findViewById(R.id.lv_module_list);
        Button addBtn = (Button) mClassListLayout.findViewById(R.id.bt_kidinfo_add);
        addBtn.setText(R.string.module_btn_addclass);
        addBtn.setTag(BTN_TAG_CLASS);
        addBtn.setOnClickListener(this);

        mClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes children.schools. The adapter is given that same list, in
                // initData and again in updateAdapter, so rows and entries stay aligned.
                if (children != null && children.schools != null && children.schools.size() > 0) {
                    School school = children.schools.get(position);
                    if (school != null) {
                        Intent intent = new Intent(mCurrentActivity, CalendarSelectActivity.class);
                        intent.putExtra("kid_id", children.kid_id);
                        intent.putExtra("class_id", school.class_id);
                        intent.putExtra("kid_name", school.getClass_name());
                        startActivity(intent);
                    }

                }
            }
        });
    }

    private void initParentListModule() {
        View mParentListLayout = findViewById(R.id.module_parent_list);
        TextView mModuleName = (TextView) mParentListLayout.findViewById(R.id.kidinfo_module_name);
        mModuleName.setText(R.string.module_parent);
        mParentListView = (ListView) mParentListLayout.findViewById(R.id.lv_module_list);
        Button addBtn = (Button) mParentListLayout.findViewById(R.id.bt_kidinfo_add);
        addBtn.setText(R.string.module_btn_addparent);
        addBtn.setTag(BTN_TAG_PARENT);
        addBtn.setOnClickListener(this);
    }

    /**
     * Reads `children`, which initData sets, so it needs initData to have run first.
     */
    @Override
    protected void initTitle() {
        mTitleName.setText(children.getName());
    }

    @SuppressLint("NewApi")
    @Override
    protected void initData(Bundle savedInstanceState) {
        mSpUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
        initNewTag();
        initTempNewTag();
        mChildrenDbUtils = new ChildrenDbUtils(AppContext.getInstance().mDbManager);
        mParentDbUtils = new ParentDbUtils(AppContext.getInstance().mDbManager);
        mImageLoader = new ImageLoader(mCurrentActivity, -1);
        Intent intent = getIntent();
        // Requires extras to be present. A missing "kid" key yields 0, which is then looked up
        // like any other id.
        long kidId = intent.getExtras().getLong("kid");
        tag = intent.getExtras().getString("start_kidinfo_tag");
        children = mChildrenDbUtils.queryChildById(kidId);
        if (children != null) {
            mBirthDay = children.birth;
            mKidSex = children.getGender();
        } else {
            // Without a stored child, an empty one with this id is shown, and the birthday falls
            // back to today's date in display form.
            children = new Children(kidId);
            Calendar cal = Calendar.getInstance();
            mBirthDay = getDisplayDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        // The role from the intent overrides any stored role. Without one, the mother string is
        // used.
        mAccoutRole = intent.getStringExtra("kid_parent_role");
        if (mAccoutRole == null) {
            mAccoutRole = getString(R.string.createchild_mother);
        }
        children.role = mAccoutRole;
        initKidInfoView();
        mRelation.setText(mAccoutRole);

        // Falls back to an empty list so the adapter never receives null.
        List<Parent> parents = new ArrayList<Parent>();
        if (children.accounts != null) {
            parents = children.accounts;
        }

        mParentListAdapter = new ParentListAdapter(parents, mCurrentActivity);
        mParentListView.setAdapter(mParentListAdapter);

        // Ensures a non-null list that the adapter and the item-click guard both share.
        if (children.schools == null) {
            children.schools = new ArrayList<School>();
        }

        mClassAdapter = new ClassListAdapter(children.schools, mCurrentActivity);
        mClassListView.setAdapter(mClassAdapter);
        // Any gender other than "m", including null, checks the girl button.
        if ("m".equals(mKidSex)) {
            mSexSelectGroupPanel.check(R.id.creative_boy);
        } else {
            mSexSelectGroupPanel.check(R.id.creative_girl);
        }
        // Registered after the initial check() so that setting the stored gender does not set
        // dataUpdataFlag.
        mSexSelectGroupPanel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dataUpdataFlag = true;
                if (checkedId == R.id.creative_girl) {
                    mKidSex = "f";
                } else {
                    mKidSex = "m";
                }
                children.setGender(mKidSex);
            }

        });
    }

    /**
     * The badge stays visible until onClick writes "cat_weight" on the first tap of the weight
     * row. initTempNewTag works the same way for "cat_temp".
     */
    private void initNewTag() {
        boolean flag = mSpUtils.getBooleanValue("cat_weight", false);
        if (flag) {
            mNewTag.setVisibility(View.GONE);
        } else {
            mNewTag.setVisibility(View.VISIBLE);
        }
    }

    private void initTempNewTag() {
        boolean flag = mSpUtils.getBooleanValue("cat_temp", false);
        if (flag) {
            mTempNewTag.setVisibility(View.GONE);
        } else {
            mTempNewTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called at start-up and again after an edit result. An empty avatar URL leaves whatever image
     * the view already shows, such as a freshly cropped bitmap.
     */
    private void initKidInfoView() {
        mKidName.setText(children.getName());
        mKidNick.setText(children.getNick());
        mKidBirth.setText(children.getBirth());

        mKidEthnic.setText(children.ethnic);
        mKidHealth.setText(children.health);

        if (!TextUtils.isEmpty(children.avatar_url)) {
            mImageLoader.get(children.avatar_url, mAvatar);
        }
    }

    /**
     * Refreshes the lists from the database each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateAdapter();
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_relation) {
            // Preselects the last index picked in this session. It starts at 0 whatever the stored
            // role is.
            showParentDialog(mParentIndex);
        } else if (id == R.id.rl_kid_name) {
            dataUpdataFlag = true;
            startModifyKidInfoActivity("name");
        } else if (id == R.id.rl_kid_nick) {
            dataUpdataFlag = true;
            startModifyKidInfoActivity("nick");
        } else if (id == R.id.rl_kid_birth) {
            dataUpdataFlag = true;
            // The picker always opens on today's date, not on the stored birthday.
            Calendar calendar = Calendar.getInstance();
            // Cancels a picker that is still showing so repeated taps do not stack dialogs.
            if (mBirthDayPickerDialog != null && mBirthDayPickerDialog.isShowing()) {
                mBirthDayPickerDialog.cancel();
            }
            mBirthDayPickerDialog = new DatePickerDialog(mCurrentActivity,
                    dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH));
            mBirthDayPickerDialog.show();

        } else if (id == R.id.rl_kid_ethnic) {
            showEthnicDialog(mEthnicIndex);
        } else if (id == R.id.bt_kidinfo_add) {
            String type = (String) v.getTag();
            if (BTN_TAG_PARENT.equals(type)) {
                startAddParentActivity();
            } else if (BTN_TAG_CLASS.equals(type)) {
                startSearchActivity();
            }
        } else if (id == R.id.back) {
            // The back arrow behaves exactly like the back key in onKeyDown.
            if (dataUpdataFlag) {
                showModifyTips();
            } else {
                finish();
            }
        } else if (id == R.id.rl_kid_health) {
            startModifyKidInfoActivity("health");
        } else if (id == R.id.iv_kid_avatar) {
            // The chosen image comes back to onActivityResult with RESULT_LOAD_IMAGE.
            ImageUtils.startActivityGallery(KidInfoActivity.this, RESULT_LOAD_IMAGE);
        } else if (id == R.id.rl_kid_weight) {
            // Writes the flag only on the first tap, which also hides the badge. Later taps go
            // straight to the calendar.
            if (!mSpUtils.getBooleanValue("cat_weight", false)) {
                mSpUtils.writeBooleanValue("cat_weight", true);
                mNewTag.setVisibility(View.GONE);
            }
            startWeightCalendarActivity();
        } else if (id == R.id.rl_kid_temp) {
            if (!mSpUtils.getBooleanValue("cat_temp", false)) {
                mSpUtils.writeBooleanValue("cat_temp", true);
                mTempNewTag.setVisibility(View.GONE);
            }
            startTempCalendarActivity();
        }
    }

    private void startWeightCalendarActivity() {
        Intent intent = new Intent(mCurrentActivity, CalendarWeightActivity.class);
        intent.putExtra("kid_id", children.getKid_id());
        intent.putExtra("kid_name", children.name);
        startActivity(intent);
    }

    private void startTempCalendarActivity() {
        Intent intent = new Intent(mCurrentActivity, CalendarTemperatureActivity.class);
        intent.putExtra("kid_id", children.getKid_id());
        intent.putExtra("kid_name", children.name);
        startActivity(intent);
    }

    /**
     * A parent added there appears here through updateAdapter when this screen resumes.
     */
    private void startAddParentActivity() {
        Intent intent = new Intent(mCurrentActivity, AddParentActivity.class);
        intent.putExtra("kid_id", children.getKid_id());
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    private void showAddClassDialog() {
        Intent intent = new Intent(mCurrentActivity, JoinClassActivity.class);
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    /**
     * Passes the whole serialized child plus a key, "name", "nick" or "health", naming the field
     * to edit. The result returns with REQUEST_CODE.
     */
    private void startModifyKidInfoActivity(String modifyFlag) {
        Intent intent = new Intent(mCurrentActivity, EditKidInfoActivity.class);
        intent.putExtra("kid", children);
        intent.putExtra("kid_flag", modifyFlag);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * When data is null, every result is ignored, including cancelled picks and edits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                // A picked image URI is passed on to cropping. The crop result then comes back
                // here with RESULT_CROP_IMAGE.
                if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    ImageUtils.startActivityCropImage(KidInfoActivity.this, RESULT_CROP_IMAGE, uri);

                } else if (requestCode == RESULT_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
                    getImageToView(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(KidInfoActivity.this, R.string.tips_error_get_image_faile,
                        Toast.LENGTH_SHORT).show();
            } catch (Error e) {
                e.printStackTrace();
                Toast.makeText(KidInfoActivity.this, R.string.tips_error_get_image_faile,
                        Toast.LENGTH_SHORT).show();
            }
            // The returned child replaces the working copy and the views are refilled.
            // UpdateChildTask then saves it, posts it and finishes the activity.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                Children mChildren = (Children) data.getSerializableExtra("kid");
                this.children = mChildren;
                initKidInfoView();
                new UpdateChildTask().execute();
            }
        }
    }

    /**
     * The cropped bitmap arrives in the "data" extra. When there are no extras, nothing happens.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            if (photo == null) {
                Toast.makeText(KidInfoActivity.this, R.string.tips_error_get_image_faile,
                        Toast.LENGTH_SHORT).show();
            } else {
                mAvatar.setImageBitmap(photo);
                if (photo != null) {
                    new UploadAvatarTask().execute(photo);
                }
            }
        }

    }

    /**
     * In the background, writes the bitmap to a file and uploads it with the kid_id to
     * "kids/set_avatar". The JSON reply is handled on the UI thread.
     */
    class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            String filePath = ImageUtils.saveImage(params[0], mCurrentActivity);
            String result = uploadAvatar(filePath);
            return result;
        }

        private String uploadAvatar(String filePath) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("kid_id", "" + children.getKid_id());
            return AppContext.getInstance().mNetManager.uploadMedia("kids/set_avatar", params,
                    filePath);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty result, meaning the upload produced no response, leaves the cropped image on
            // screen without storing a URL.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                UploadAvatarHandler handler = (UploadAvatarHandler) gson.fromJson(result,
                        UploadAvatarHandler.class);
                // On "e0000", the code UpdateChildTask also treats as success, the new URL is
                // stored on the child and the child is saved locally.
                if ("e0000".equals(handler.code)) {
                    children.setAvatar_url(handler.data.getUrl());
                    mChildrenDbUtils.insertChildren(children);
                }
            }
        }

    }

    /**
     * Month is zero-based, as Calendar and DatePicker supply it, hence the +1. For example, (Y, 0,
     * 5) gives "Y年1月5日".
     */
    private String getDisplayDate(int year, int month, int dayOfMonth) {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("年").append(month + 1).append("月").append(dayOfMonth).append("日");
        return sb.toString();
    }

    /**
     * Keeps mBirthDay, the shown text and children.birth in the same display format.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mBirthDay = getDisplayDate(year, monthOfYear, dayOfMonth);
            mKidBirth.setText(getDisplayDate(year, monthOfYear, dayOfMonth));
            children.setBirth(getDisplayDate(year, monthOfYear, dayOfMonth));
        }
    };

    Dialog mParentChoiceDialog;

    Dialog mEthnicChoiceDialog;

    DatePickerDialog mBirthDayPickerDialog;

    String mBirthDay = "";

    RadioGroup mSexSelectGroupPanel;

    String mFirstInitiaorRole = "";

    Dialog mJoinClassSuccessDialog;

    /**
     * One listener instance of each type is reused by every dialog built from it.
     */
    ChoiceClickListener mChoiceClickListener = new ChoiceClickListener();

    ChoiceEthnicClickListener mEthnicClickListener = new ChoiceEthnicClickListener();

    /**
     * `which` indexes createchild_ethnic, the same array the dialog lists, so the index maps
     * straight to the chosen text. The index is kept as the next preselection.
     */
    private class ChoiceEthnicClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dataUpdataFlag = true;
            mEthnicIndex = which;
            String[] array = getResources().getStringArray(R.array.createchild_ethnic);
            mKidEthnic.setText(array[which]);
            mFirstInitiaorEthnic = array[which];
            children.setEthnic(array[which]);
            mEthnicChoiceDialog.dismiss();
        }
    }

    /**
     * Same pattern as the ethnicity listener, over createchild_parent, writing the role.
     */
    private class ChoiceClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dataUpdataFlag = true;
            mParentIndex = which;
            String[] array = getResources().getStringArray(R.array.createchild_parent);
            mRelation.setText(array[which]);
            mFirstInitiaorRole = array[which];
            children.setRole(array[which]);
            mParentChoiceDialog.dismiss();
        }
    }

    /**
     * Both preselection indices start at 0, so the first item is checked until the user picks one.
     */
    int mParentIndex = 0;
    int mAnotherParentIndex = 0;
    int mEthnicIndex = 0;
    String mFirstInitiaorEthnic = "";

    /**
     * The listener dismisses the dialog through this field, so the field must always hold the
     * dialog being shown. Any older one is cancelled first.
     */
    private void showParentDialog(int defaultchecked) {
        if (mParentChoiceDialog != null && mParentChoiceDialog.isShowing()) {
            mParentChoiceDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setSingleChoiceItems(R.array.createchild_parent, defaultchecked, mChoiceClickListener);
        mParentChoiceDialog = builder.create();
        mParentChoiceDialog.show();
    }

    private void showEthnicDialog(int defaultchecked) {
        if (mEthnicChoiceDialog != null && mEthnicChoiceDialog.isShowing()) {
            mEthnicChoiceDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setSingleChoiceItems(R.array.createchild_ethnic, defaultchecked, mEthnicClickListener);
        mEthnicChoiceDialog = builder.create();
        mEthnicChoiceDialog.show();
    }

    /**
     * The constructor shows the progress dialog, so the task has to be created on the UI thread,
     * as both callers do. Whatever the outcome, the activity finishes afterwards.
     */
    class UpdateChildTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog pgDialog;

        public UpdateChildTask() {
            pgDialog = new ProgressDialog(mCurrentActivity);
            pgDialog.setMessage(mCurrentActivity.getString(R.string.tips_updating_data));
            pgDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The local write comes first and happens regardless of the server reply. An empty
            // reply or any code other than "e0000" yields false.
            Boolean result = false;
            updateKidInfoToDb();
            String resultStr = updateKidInfoToServer();
            if (!TextUtils.isEmpty(resultStr)) {
                Gson gson = new Gson();
                JsonHandler handler = gson.fromJson(resultStr, JsonHandler.class);
                if (handler != null && "e0000".equals(handler.code)) {
                    result = true;
                } else {
                    result = false;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (pgDialog.isShowing()) {
                pgDialog.dismiss();
            }
            if (result) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_modify_child_info_success);
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_modify_child_info_fail);
            }
            finish();
        }

    }

    /**
     * Sends every editable field plus kid_id, converted to a string, as a POST to "kids" and
     * returns the raw reply.
     */
    public String updateKidInfoToServer() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("role", children.getRole());
        params.put("name", children.getName());
        params.put("nick", children.getNick());
        params.put("birth", children.getBirth());
        params.put("ethnic", children.getEthnic());
        params.put("gender", children.getGender());
        params.put("health", children.getHealth());
        params.put("kid_id", "" + children.getKid_id());
        return AppContext.getInstance().mNetManager.sendHttpPostRequest("kids", params);
    }

    /**
     * The same call UploadAvatarTask uses to store the child after a new avatar URL.
     */
    public void updateKidInfoToDb() {
        mChildrenDbUtils.insertChildren(children);
    }

    /**
     * The "kid_info" tag tells the search screen where it was opened from. A joined class shows up
     * through updateAdapter on resume.
     */
    protected void startSearchActivity() {
        Intent intent = new Intent(mCurrentActivity, SearchSchoolActivity.class);
        intent.putExtra("kid_id", children.getKid_id());
        intent.putExtra("search_shcool_tag", "kid_info");
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    public void updateAdapter() {
        // Re-reads the child on every resume, so parents or classes added in the add/search
        // screens appear on return. A child that is not stored keeps the lists it has.
        Children mChildren = mChildrenDbUtils.queryChildById(children.getKid_id());
        if (mChildren == null) {
            return;
        }
        // getNewJoinSchool runs before setDatas, while the adapter still holds the previous list.
        // children.schools is then pointed at the new list so item clicks index the same rows.
        mParentListAdapter.setDatas(mChildren.accounts);
        mParentListAdapter.notifyDataSetChanged();
        mLastJoined = mClassAdapter.getNewJoinSchool(mChildren.schools);
        mClassAdapter.setDatas(mChildren.schools);
        children.schools = mChildren.schools;
        mClassAdapter.notifyDataSetChanged();
        // The join-success dialog appears only when a school came back and the screen was opened
        // from ClassInfoActivity.
        if (mLastJoined != null && "ClassInfoActivity".equals(tag)) {
            showAddClassSuccessTips();
        }
    }

    /**
     * Cancels a dialog that is still showing before building a new one, so repeated refreshes do
     * not stack dialogs.
     */
    public void showAddClassSuccessTips() {

        if (mJoinClassSuccessDialog != null && mJoinClassSuccessDialog.isShowing()) {
            mJoinClassSuccessDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setTitle(R.string.jz_dialog_title_tips);
        builder.setMessage(R.string.tips_joinschool_success);
        builder.setPositiveButton(getString(R.string.joinschool_success_dialog_surebutton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mJoinClassSuccessDialog.dismiss();
            }
        });
        mJoinClassSuccessDialog = builder.create();
        mJoinClassSuccessDialog.show();
    }

    /**
     * Only the tag is updated. The child being shown stays the same, and extras must be present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tag = intent.getExtras().getString("start_kidinfo_tag");
    }

    /**
     * Built once and reused. Save runs UpdateChildTask, which finishes the activity. Discard
     * finishes without saving the in-memory edits.
     */
    private void showModifyTips() {
        if (mModifyTipsDialog == null) {
            mModifyTipsDialog = new AlertDialog.Builder(mCurrentActivity)
                    .setTitle(R.string.dialog_title_tips)
                    .setMessage(R.string.tips_child_info_modify)
                    .setPositiveButton(R.string.btn_dialog_save,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new UpdateChildTask().execute();
                                }
                            })
                    .setNegativeButton(R.string.btn_dialog_dismiss,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mModifyTipsDialog.dismiss();
                                    finish();
                                }
                            }).create();
        }
        if (!mModifyTipsDialog.isShowing()) {
            mModifyTipsDialog.show();
        }
    }

    /**
     * Back is always consumed here, so leaving goes through the same save-or-finish choice as the
     * back arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (dataUpdataFlag) {
                showModifyTips();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
