/*
 * Collects a new child's name, sex and birthday, the creator's role, and an optional second
 * parent's role and mobile number, then registers the child with the server and stores it locally.
 * Dialogs and text watchers copy each choice into plain fields, so the next button reads only
 * those fields and the mobile view. CreateChildTask posts the fields off the main thread, inserts
 * the returned child with the current user's id, and uploads a cropped avatar if one was saved. It
 * then opens the main tabs or the settings screen, depending on the "from_which" extra. The
 * progress dialog is shown before the task and toggled off when the task ends.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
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
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.account.ChildrenDbUtils;
import com.lannerio.android.net.handler.ChildHandler;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

/**
 * 类向导2（输入小孩信息以及注册第二个联系人）
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CreateChildActivity extends BaseActivity implements View.OnClickListener {

    private Dialog mAnotherParentChoiceDialog;
    ChoiceClickListener mChoiceClickListener = new ChoiceClickListener();
    private TextView mAnotherParentView;
    View mSelectBirthdayPanel;
    private View mAnotherSelectParentPanel;
    DatePickerDialog mBirthDayPickerDialog;
    private TextView mTitleName;
    TextView mParentView;
    ChildrenDbUtils mChildDbUtils;
    EditText mMobileNubmerView;
    String mDefaultParent;
    /**
     * Used only for the first birthday text, which initData then replaces with the dash form.
     */
    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd");
    Dialog mParentChoiceDialog;
    TextView mBirthdayTextView;
    RadioGroup mSexSelectGroupPanel;
    View mSelectParentPanel;
    Button mNextBtn;
    EditText mBabyNameView;
    /**
     * Position in the createchild_parent array, passed to the choice dialog so the current role is
     * preselected.
     */
    int mParentIndex = 0;
    /**
     * Same role for createchild_anotherparent; starts at 0, the first entry of that array.
     */
    int mAnotherParentIndex = 0;
    AnotherChoiceClickListener mAnotherChoiceClickListener = new AnotherChoiceClickListener();

    /**
     * Form values read by CreateChildTask; listeners keep each one in step with its view, instead
     * of reading the view at submit time.
     */
    String mBirthDay = "";
    String mKidName = "";
    /**
     * Only ever "m" or "f": the sex radio group sets "f" for the girl button and "m" for any
     * other.
     */
    String mKidSex = "m";
    String mFirstInitiaorRole = "";
    String mSecondInitiaorRole;
    /**
     * Null until the mobile field is edited, then the field's whole text, so an untouched field
     * sends null as invite_mobile.
     */
    String mSecondInitiaorMobileNumber;

    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_createchild_layout;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_createchild);
    }

    @Override
    protected void findViewById() {

        mSelectParentPanel = findViewById(R.id.selectparent_panel);
        mSelectParentPanel.setOnClickListener(this);
        mParentView = (TextView) findViewById(R.id.tv_selectparent);
        mSelectBirthdayPanel = findViewById(R.id.select_birthday);
        mSelectBirthdayPanel.setOnClickListener(this);
        mBirthdayTextView = (TextView) findViewById(R.id.tv_birthday);
        mSexSelectGroupPanel = (RadioGroup) findViewById(R.id.selectsex_panel);
        mAnotherSelectParentPanel = findViewById(R.id.selectanotherparent_panel);
        mAnotherSelectParentPanel.setOnClickListener(this);
        mAnotherParentView = (TextView) findViewById(R.id.tv_selectanotherparent);
        mMobileNubmerView = (EditText) findViewById(R.id.tv_mobilenumber);
        mNextBtn = (Button) findViewById(R.id.bt_next);
        mNextBtn.setOnClickListener(this);
        mMobileNubmerView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cleared before each edit and set again from the full text afterwards; clearing
                // the error removes the invalid-number mark once the user types again.
                mSecondInitiaorMobileNumber = "";
                mMobileNubmerView.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSecondInitiaorMobileNumber = s.toString();

            }
        });
        mBabyNameView = (EditText) findViewById(R.id.tv_babyname);
        mBabyNameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBabyNameView.setFocusable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mKidName = s.toString();
            }
        });
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mAvatar = (ImageView) findViewById(R.id.iv_setting_avatar);
        mAvatar.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Date date = new Date();
        mBirthdayTextView.setText(mFormat.format(date));
        mSexSelectGroupPanel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.creative_girl) {
                    mKidSex = "f";
                } else {
                    mKidSex = "m";
                }
            }
        });
        mChildDbUtils = new ChildrenDbUtils(AppContext.getInstance().mDbManager);

        // The birthday defaults to today in the dash form that is sent in the request, and it
        // replaces the slash-formatted text set above.
        Calendar cal = Calendar.getInstance();
        mBirthDay = getDisplayDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        mBirthdayTextView.setText(mBirthDay);
        mDefaultParent = getString(R.string.createchild_mother);
        // Finds the mother role's index for preselection; if no entry matches, the loop ends with
        // the last entry as the role and the index still 0.
        String[] arrayFir = getResources().getStringArray(R.array.createchild_parent);
        for (int i = 0; i < arrayFir.length; i++) {
            mFirstInitiaorRole = arrayFir[i];
            if (mDefaultParent.equals(mFirstInitiaorRole)) {
                mParentIndex = i;
                break;
            }
        }
        mParentView.setText(mFirstInitiaorRole);

        String[] arraySec = getResources().getStringArray(R.array.createchild_anotherparent);
        mSecondInitiaorRole = arraySec[mAnotherParentIndex];
        mAnotherParentView.setText(mSecondInitiaorRole);

        // activity 接收值
        Intent intent = getIntent();
        // Decides where onPostExecute navigates after a successful create.
        keyFromWhitch = intent.getExtras().getString("from_which");
    }

    /**
     * Cancels any open copy first, so repeated taps never stack two dialogs; the listener stores
     * the pick and dismisses the dialog.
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

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.selectparent_panel) {

            showParentDialog(mParentIndex);

        } else if (viewid == R.id.select_birthday) {

            // The picker always opens on today's date, not on the birthday chosen earlier.
            Calendar calendar = Calendar.getInstance();
            if (mBirthDayPickerDialog != null && mBirthDayPickerDialog.isShowing()) {
                mBirthDayPickerDialog.cancel();
            }
            mBirthDayPickerDialog = new DatePickerDialog(mCurrentActivity, dateListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            mBirthDayPickerDialog.show();
        } else if (viewid == R.id.selectanotherparent_panel) {
            showAnotherParentDialog(mAnotherParentIndex);
        } else if (viewid == R.id.bt_next) {

            // Name, birthday and first role are required; mKidSex can never be empty because it is
            // only ever "m" or "f".
            if (TextUtils.isEmpty(mKidSex) || TextUtils.isEmpty(mKidName) || TextUtils.isEmpty(mBirthDay) || TextUtils.isEmpty(mFirstInitiaorRole)) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.register_inputerror);
                return;
            }
            // The mobile number is optional, but a non-empty one must pass UIUtils validation, and
            // the error shows inline on the field.
            if (!TextUtils.isEmpty(mMobileNubmerView.getText().toString()) && !UIUtils.validateMobilePhonenumber(mMobileNubmerView.getText().toString())) {
                mMobileNubmerView.setError(getString(R.string.register_mobilenumberinvalid));
                return;
            }

            // Shows the progress dialog; onPostExecute calls the same toggle again to hide it.
            showProgressDialog();
            new CreateChildTask().execute();

        } else if (viewid == R.id.back) {
            finish();
        } else if (viewid == R.id.iv_setting_avatar) {
            // The gallery result comes back with RESULT_LOAD_IMAGE and is handled in
            // onActivityResult.
            ImageUtils.startActivityGallery(this, RESULT_LOAD_IMAGE);

        }
    }

    /**
     * Handles a pick in the first-role dialog: stores the index and role text, then closes the
     * dialog.
     */
    private class ChoiceClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mParentIndex = which;
            String[] array1 = getResources().getStringArray(R.array.createchild_parent);
            mParentView.setText(array1[which]);
            mFirstInitiaorRole = array1[which];
            mParentChoiceDialog.dismiss();
        }

    }

    /**
     * Same as ChoiceClickListener, but for the second parent's role.
     */
    private class AnotherChoiceClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mAnotherParentIndex = which;
            String[] array1 = getResources().getStringArray(R.array.createchild_anotherparent);
            mAnotherParentView.setText(array1[which]);
            mSecondInitiaorRole = array1[which];
            mAnotherParentChoiceDialog.dismiss();
        }

    }

    private void showAnotherParentDialog(int defaultchecked) {
        if (mAnotherParentChoiceDialog != null && mAnotherParentChoiceDialog.isShowing()) {
            mAnotherParentChoiceDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setSingleChoiceItems(R.array.createchild_anotherparent, defaultchecked, mAnotherChoiceClickListener);
        mAnotherParentChoiceDialog = builder.create();
        mAnotherParentChoiceDialog.show();
    }

    /**
     * Joins year, month and day with dashes and no zero padding, adding 1 to the zero-based month;
     * for example, month 0 and day 5 give a string ending in -1-5.
     */
    private String getDisplayDate(int year, int month, int dayOfMonth) {
        StringBuilder builder = new StringBuilder();
        builder.append(year).append("-").append((month + 1)).append("-").append(dayOfMonth);
        return builder.toString();
    }

    /**
     * Stores the picked birthday for the request and shows the same string.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            mBirthDay = getDisplayDate(year, monthOfYear, dayOfMonth);
            mBirthdayTextView.setText(getDisplayDate(year, monthOfYear, dayOfMonth));

        }
    };

    /**
     * Sends the form as POST fields to the "kids" path through the shared network manager and
     * returns its string result, which the task parses as JSON; the name goes out as both name and
     * nick.
     */
    private String createChild(String childName, String sex, String birthday, String initiatorrole, String secondinitiatorrole, String secondmobilenumber) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("role", initiatorrole);
        map.put("name", childName);
        map.put("nick", childName);
        map.put("gender", sex);
        map.put("birth", birthday);
        map.put("invite_role", secondinitiatorrole);
        map.put("invite_mobile", secondmobilenumber);
        return AppContext.getInstance().mNetManager.sendHttpPostRequest("kids", map);
    }

    /**
     * Request codes for the gallery pick and the crop step, matched in onActivityResult.
     */
    public final static int RESULT_LOAD_IMAGE = 120;
    public final static int RESULT_CROP_IMAGE = 121;

    private ImageView mAvatar;
    private String keyFromWhitch;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is done when a result arrives without data.
        if (data == null) {
            return;
        }
        try {
            // A gallery pick starts cropping of the chosen image, and the crop result carries the
            // bitmap; any Exception or Error here is only logged, so the screen stays open.
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
                // 相册选择图片
                Uri selectedImage = data.getData();
                ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE, selectedImage);

            } else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK) {
                getImageToView(data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of the saved cropped avatar; null until a crop is saved, and CreateChildTask uploads
     * only when it is set.
     */
    private String filePath;

    /**
     * Reads the cropped bitmap from the "data" extra, shows it on the avatar view and saves it; a
     * missing bitmap gives a toast and leaves filePath unchanged.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            } else {
                mAvatar.setImageBitmap(photo);
                if (photo != null) {
                    filePath = saveImage(photo);
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to avatar.jpg in the external storage root,
     * replacing any earlier file, and returns its path. It returns null if the file cannot be
     * opened, and the stream is closed in finally.
     */
    public String saveImage(Bitmap bmp) {
        String path = null;
        String pathName = Environment.getExternalStorageDirectory().getPath();
        File file = new File(pathName, "avatar.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            path = file.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;

    }

    /**
     * Uploads the file to the kids/set_avatar path, with the new child's id as kid_id.
     */
    private String uploadAvatar(String filePath, final Children children) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("kid_id", children.getKid_id() + "");
        return AppContext.getInstance().mNetManager.uploadMedia("kids/set_avatar", map, filePath);
    }

    /**
     * Runs createChild off the main thread; the result is null unless the parsed response has code
     * e0000 (case ignored).
     */
    class CreateChildTask extends AsyncTask<Void, Void, Children> {

        @Override
        protected Children doInBackground(Void... params) {
            String result = createChild(mKidName, mKidSex, mBirthDay, mFirstInitiaorRole, mSecondInitiaorRole, mSecondInitiaorMobileNumber);
            Gson gson = new Gson();
            ChildHandler handler = gson.fromJson(result, ChildHandler.class);
            Children children = null;
            // On success, the returned child gets the current account's user id before it is
            // inserted locally, and the avatar upload runs in the same background call.
            if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
                handler.data.user_id = AppContext.getInstance().mAccountManager.getCurrentAccount().getUser_id();
                mChildDbUtils.insertChildren(handler.data);
                children = handler.data;
                if (children != null && filePath != null) {
                    CreateChildActivity.this.uploadAvatar(filePath, children);
                }

            }
            return children;
        }

        @Override
        protected void onPostExecute(Children result) {
            super.onPostExecute(result);
            // The dialog is showing at this point, so this toggle hides it.
            showProgressDialog();
            if (result != null) {
                // The registration flow goes to the main tabs, whose class is picked by
                // Config.IS_CP, and the settings flow goes back to SettingActivity with
                // SINGLE_TOP; any other source leaves the screen open.
                if ("key_regist".equals(keyFromWhitch)) {
                    Intent selectanoparent = null;
                    if (Config.IS_CP) {
                        selectanoparent = new Intent(mCurrentActivity, MainTabsFragmentActivity.class);
                    } else {
                        selectanoparent = new Intent(mCurrentActivity, MainTabsActivity.class);
                    }
                    selectanoparent.putExtra("kid", result);
                    startActivity(selectanoparent);
                    finish();

                } else if ("key_setting".equals(keyFromWhitch)) {
                    Intent selectanoparent = new Intent(mCurrentActivity, SettingActivity.class);
                    selectanoparent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    selectanoparent.putExtra("kid", result);
                    finish();
                    startActivity(selectanoparent);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.register_createchilderror);
            }
        }
    }

    /**
     * Creates the non-cancellable dialog once, then flips it: a shown dialog is dismissed and a
     * hidden one is shown, so calls must come in pairs.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mCurrentActivity);
            mProgressDialog.setTitle(R.string.create_baby_dialog);
            mProgressDialog.setMessage(getString(R.string.create_baby_dialog_message));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog.show();
        }
    }
}
