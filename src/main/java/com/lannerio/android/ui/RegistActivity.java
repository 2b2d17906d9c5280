/*
 * Walks a phone number through three on-screen steps: request an SMS auth code, submit the code,
 * then set a password and, for new accounts, a user name. The same flow resets a password when the
 * "isresetpassword" extra is true. Each step sends a request through the app's net manager and
 * waits for the matching broadcast in onReceive, which picks the next layout through switchLayout.
 * After a password is set for a new account, GetUnConfirmKidTask decides which screen opens next.
 * The back button steps back one layout at a time and leaves the activity only from the first
 * step.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.net.handler.RelationshipHandler;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private static final String MOBILE = "mobile";
    // Layout states: phone number entry, auth code entry, password setting
    private static final int REGIST = 201;
    private static final int CHECKCODE = 202;
    private static final int PASSWORD_SET = 203;
    private LinearLayout mRegistLayout;
    private LinearLayout mCheckcodeLayout;
    private LinearLayout mPasswordsetLayout;
    private TextView mTitleNameView;
    private ImageButton mBackImgBtn;
    private Button mGetCodeBtn;
    private Button mCheckCodeBtn;
    private Button mPasswordSet;
    private Button mHasGetBtn;
    private EditText mPasswordEditText;
    private EditText mAuthCodeEditText;
    private EditText mPhoneNumberEditText;
    private EditText mUserName;
    /**
     * Set only when the get-code button passes validation, so it stays null if the user skips
     * straight to code entry through bt_hasget_code.
     */
    private String mPhoneNumber;
    private TextView mCheckCodeTextView;
    private int mCurrentLayoutState;
    private ProgressDialog mProgressDialog;
    private SharePreferenceUtil mCommonSp;
    private AccountDbUtils mAccountDbUtils;
    private AccountManager mAccountManager;
    private AlertDialog mDialog;
    private Dialog mTipsDialog;
    private boolean mIsFromSetting;
    /**
     * Read from the intent in initData; it hides the name fields, adds "rp" to the code request,
     * drops "name" from the password request and ends the flow with a success dialog instead of
     * the child-selection task.
     */
    private boolean mIsResetPassword = false;
    private TextView mUserNameTv;
    /**
     * Starts true and becomes false only when the account returned after setting the password
     * already has kids. GetUnConfirmKidTask then opens the main tabs instead of child creation.
     */
    private boolean showCreateChildFlag = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_layout;
    }

    @Override
    protected void findViewById() {
        mTitleNameView = (TextView) findViewById(R.id.title_name);
        mBackImgBtn = (ImageButton) findViewById(R.id.back);
        mBackImgBtn.setVisibility(View.VISIBLE);
        mBackImgBtn.setOnClickListener(this);
        mRegistLayout = (LinearLayout) findViewById(R.id.ll_regst_layout);
        mCheckcodeLayout = (LinearLayout) findViewById(R.id.ll_checkcode_layout);
        mPasswordsetLayout = (LinearLayout) findViewById(R.id.ll_passwordset_layout);
        mGetCodeBtn = (Button) findViewById(R.id.bt_get_code);
        mCheckCodeBtn = (Button) findViewById(R.id.bt_auth_code);
        mPasswordSet = (Button) findViewById(R.id.bt_password_set);
        mHasGetBtn = (Button) findViewById(R.id.bt_hasget_code);
        mGetCodeBtn.setOnClickListener(this);
        mCheckCodeBtn.setOnClickListener(this);
        mPasswordSet.setOnClickListener(this);
        mHasGetBtn.setOnClickListener(this);
        mCheckCodeTextView = (TextView) findViewById(R.id.tv_2_checkcode);
        mCheckCodeTextView.setOnClickListener(this);
        mPasswordEditText = (EditText) findViewById(R.id.et_password);
        mAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
        mPhoneNumberEditText = (EditText) findViewById(R.id.et_regist_phonenumber);
        mUserName = (EditText) findViewById(R.id.et_username);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
    }

    @Override
    protected void initTitle() {
        // Depends on mIsResetPassword, which initData sets from the intent extra.
        if(mIsResetPassword){
            mTitleNameView.setText(R.string.title_resetpassword);
        }else{
            mTitleNameView.setText(R.string.title_activite_accout);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mIsResetPassword = getIntent().getBooleanExtra("isresetpassword", false);
        mIsFromSetting = getIntent().getBooleanExtra("from_setting", false);
        mCurrentLayoutState = REGIST;
        mAccountManager = AppContext.getInstance().mAccountManager;
        mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        mCommonSp = new SharePreferenceUtil(mCurrentActivity, "sp_common");
        // Password reset needs no user name, so both the label and the input are hidden, and
        // onClick skips the name check.
        if(mIsResetPassword){
            mUserNameTv.setVisibility(View.GONE);
            mUserName.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These three actions are the replies to getAuthCode, checkAuthCode and setPassword;
        // onReceive handles each one.
        filter.addAction("auth_check_authcode");
        filter.addAction("auth_request_authcode");
        filter.addAction("password_setting");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int broadcastStatus, Bundle intent) {
        super.onReceive(action, broadcastStatus, intent);
        if (action.equalsIgnoreCase("auth_request_authcode")) {
            // A status of 1048580 always leads to the network-error toast, and the result bundle
            // is read only for other statuses.
            if (broadcastStatus != 1048580) {
                JsonHandler result = (JsonHandler) intent.get("result_code");
                // On "e0000" the number is saved to preferences, so checkAuthCode can still send
                // it later even if mPhoneNumber is null. "e2001" shows the already-registered
                // dialog, and "e2000" shows the invalid-number toast. Any other code produces no
                // message.
                if ("e0000".equals(result.code)) {
                    mCommonSp.writeStringValue(MOBILE, mPhoneNumber);
                    switchLayout(CHECKCODE);
                } else if("e2001".equals(result.code)){
                    showTipsDialog();
                } else if("e2000".equals(result.code)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_invalid);
                }

            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
        if(action.equalsIgnoreCase("auth_check_authcode")){
            if (broadcastStatus != 1048580) {
                LoginHandler authResult = (LoginHandler) intent.get("authresult");
                // A valid code clears the saved number and logs in right away with the returned
                // account. That session is what the later profile/set_password call runs under.
                if ("e0000".equals(authResult.code)) {
                    mCommonSp.writeStringValue(MOBILE, "");
                    switchLayout(PASSWORD_SET);
                    mAccountManager.LoginSuccess(authResult.data, false);
                } else if("e2002".equals(authResult.code)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_overdue);
                }else{
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_exception);
                }
            }else{
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
        if (action.equalsIgnoreCase("password_setting")) {
            if (broadcastStatus != 1048580) {
                LoginHandler authResult = (LoginHandler) intent.get("password_set");
                if ("e0000".equals(authResult.code)) {
                    Account account = authResult.data;
                    // Only the token from the response is copied onto the current account, so the
                    // rest of the account that auth/token set stays as it was. A missing account
                    // or an empty token skips the update but still continues below.
                    if (null != account && !TextUtils.isEmpty(account.getToken())) {
                        Account currentAccount = mAccountManager.getCurrentAccount();
                        currentAccount.setToken(account.getToken());
                        if (currentAccount.kids != null && currentAccount.kids.size() > 0) {
                            showCreateChildFlag = false;
                        }
                        mAccountManager.LoginSuccess(currentAccount, false);
                    }
                    if(mIsResetPassword){
                        showSuccessTipsDialog();
                    }else{
                        // New accounts go on to look up unconfirmed kids, and the task decides the
                        // next screen and finishes this activity. "active_success" tells other
                        // listeners that activation finished.
                        new GetUnConfirmKidTask(mCurrentActivity).execute();
                        AppContext.getInstance().getBroadcast().sendBroadcast("active_success", 1048581);
                    }
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
        // Runs after whichever action arrived, so the progress dialog that showProgressDialog
        // opened before each request closes on success, error or network failure.
        dissmissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_code:
                mPhoneNumber = mPhoneNumberEditText.getText().toString();
                if (!UIUtils.validateMobilePhonenumber(mPhoneNumber)) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_error);
                } else {
                    showProgressDialog(R.string.tips_get_authcode);
                    getAuthCode(mPhoneNumber);
                }
                break;
            case R.id.bt_password_set:
                String password = mPasswordEditText.getText().toString();
                String name = mUserName.getText().toString();
                // Passwords must have at least 6 characters, so "abc12" (5) is rejected. The name
                // is required only when registering.
                if(TextUtils.isEmpty(password) || password.length() < 6 ){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_length);
                }else{
                    if(!mIsResetPassword && TextUtils.isEmpty(name)){
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_no_name);
                    }else{
                        showProgressDialog(R.string.tips_setting_password);
                        // Only the SHA-1 hash of the password goes to the server, never the typed
                        // text.
                        setPassword(UIUtils.sha1Hash(password), name);
                    }
                }
                break;
            case R.id.bt_auth_code:
                String mAuthCode = mAuthCodeEditText.getText().toString();
                if (TextUtils.isEmpty(mAuthCode)) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_exception);
                } else {
                    showProgressDialog(R.string.tips_check_authcode);
                    // mPhoneNumber may be null here; checkAuthCode then uses the number saved in
                    // preferences.
                    checkAuthCode(mAuthCode, mPhoneNumber);
                }
                break;
            case R.id.back:
                handlerBackClick(mCurrentLayoutState);
                break;
            case R.id.tv_2_checkcode:
                break;
            case R.id.bt_hasget_code:
                switchLayout(CHECKCODE);
                break;
        }
    }

    private void checkAuthCode(String authcode, String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The preference fallback covers the bt_hasget_code path, where no number was typed in
        // this session. It uses the value that onReceive saved after the last successful code
        // request, or an empty string if none was saved.
        params.put(MOBILE, TextUtils.isEmpty(mobilenumber) ? mCommonSp.getStringValue(MOBILE, "") : mobilenumber);
        params.put("code", authcode);
        params.put("os", UIUtils.getOsVersion());
        params.put("device", UIUtils.getDeviceName());
        AppContext.getInstance().mNetManager.sendPostRequest("auth/token", params);
    }

    private void getAuthCode(String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put(MOBILE, mobilenumber);
        // "rp" is set to "1" only for a password reset, so the auth/register request is the same
        // for both flows apart from this flag.
        if(mIsResetPassword){
            params.put("rp", "1");
        }
        AppContext.getInstance().mNetManager.sendGetRequest("auth/register", params);
    }

    private void setPassword(String password, String userName) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("password", password);
        if(!mIsResetPassword){
            params.put("name", userName);
        }
        // Sent as a POST; the reply comes back as the "password_setting" broadcast.
        AppContext.getInstance().mNetManager.sendPostRequest("profile/set_password", params);
    }

    /**
     * Stores the state first so that a later back press steps back from the right layout. Exactly
     * one of the three layouts is left visible, and an unknown value changes nothing.
     */
    private void switchLayout(int layoutState) {
        mCurrentLayoutState = layoutState;
        switch (layoutState) {
            case REGIST:
                mCheckcodeLayout.setVisibility(View.GONE);
                mRegistLayout.setVisibility(View.VISIBLE);
                mPasswordsetLayout.setVisibility(View.GONE);
                break;
            case CHECKCODE:
                mCheckcodeLayout.setVisibility(View.VISIBLE);
                mRegistLayout.setVisibility(View.GONE);
                mPasswordsetLayout.setVisibility(View.GONE);
                break;
            case PASSWORD_SET:
                mCheckcodeLayout.setVisibility(View.GONE);
                mRegistLayout.setVisibility(View.GONE);
                mPasswordsetLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void handlerBackClick(int state) {
        // Clears the phone, code and password inputs (not the name) on every back press, including
        // the one that leaves the activity.
        clearEditTextView();
        switch (state) {
            case REGIST:
                onBackPressed();
                break;
            case CHECKCODE:
                switchLayout(REGIST);
                break;
            case PASSWORD_SET:
                switchLayout(CHECKCODE);
                break;
            default:
                onBackPressed();
                break;
        }
    }

    private void clearEditTextView() {
        mPasswordEditText.setText("");
        mAuthCodeEditText.setText("");
        mPhoneNumberEditText.setText("");
    }

    private void startCreateActivity() {
        Intent intent = new Intent(getApplicationContext(), CreateChildActivity.class);
        intent.putExtra("from_which", "key_regist");
        startActivity(intent);
    }

    private void startMainTabsActivity() {
        Intent intent;
        if (Config.IS_CP) {
            intent = new Intent(mCurrentActivity, MainTabsFragmentActivity.class);
        } else {
            intent = new Intent(mCurrentActivity, MainTabsActivity.class);
        }
        startActivity(intent);
    }

    private void showTipsDialog(){
        // Any dialog still showing is dismissed first, so repeated "e2001" replies never stack
        // dialogs. Pressing OK closes this activity.
        if(mTipsDialog != null && mTipsDialog.isShowing()){
            mTipsDialog.dismiss();
        }
        mTipsDialog = new AlertDialog.Builder(mCurrentActivity)
                .setTitle(getString(R.string.jz_dialog_title_tips))
                .setMessage(R.string.tips_regist_hasregist)
                .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTipsDialog.dismiss();
                        finish();
                    }
                }).create();
        mTipsDialog.show();
    }

    private void showProgressDialog(int stringId) {
        // Created once and reused; later calls only change the message. Touches outside do not
        // close it, so it stays up until onReceive dismisses it.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(mCurrentActivity);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(getString(stringId));
        mProgressDialog.show();
    }

    private void dissmissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void loginOut(){
        // The current account is read and logged out in the database before the manager's LoginOut
        // runs.
        Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
        mAccountDbUtils.loginOut(mAccount);
        mAccountManager.LoginOut();
    }

    private void showSuccessTipsDialog(){
        mDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.tips_password_reset_success)
                .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mIsFromSetting){
                            AppContext.getInstance().sendBroadcast("reset_password_setting", 1048581);
                        }else{
                            loginOut();
                        }
                        mDialog.dismiss();
                        finish();
                    }
                }).create();
        // Not cancelable, so the user must press OK. Opened from settings, it broadcasts
        // "reset_password_setting"; otherwise it logs out. In both cases the activity then
        // finishes.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Runs the kids/unconfirmed lookup off the UI thread and then picks the next screen. The
     * progress dialog is built in the constructor and shown in onPreExecute. The parsed response
     * is kept in handler so onPostExecute can pass its data along.
     */
    class GetUnConfirmKidTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        RelationshipHandler handler;
        ProgressDialog pregressDialog;

        public GetUnConfirmKidTask(Context context) {
            pregressDialog = new ProgressDialog(context);
            mContext = context;
            pregressDialog.setMessage(mContext.getString(R.string.register_loadrelatonship_content));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pregressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This runs off the UI thread, so the request can block here, unlike the
            // broadcast-based requests in the activity.
            String resultData = AppContext.getInstance().mNetManager.sendHttpGetRequest("kids/unconfirmed", null);
            handler = new Gson().fromJson(resultData, RelationshipHandler.class);
            // True only when the response parsed and holds at least one unconfirmed kid. A null or
            // unparsed response counts as none.
            return (handler != null && handler.data != null && handler.data.size() > 0) ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pregressDialog.dismiss();
            // If unconfirmed kids exist, the user is sent to SelectChildActivity with the list.
            // Otherwise showCreateChildFlag chooses child creation or the main tabs, and
            // Config.IS_CP picks which main-tabs activity.
            if (result) {
                Intent intent = new Intent(getApplicationContext(), SelectChildActivity.class);
                if (handler != null && handler.data != null) {
                    intent.putExtra("relationship", handler.data);
                }
                startActivity(intent);
            } else {
                if (showCreateChildFlag) {
                    startCreateActivity();
                } else {
                    startMainTabsActivity();
                }
            }
            // The registration screen closes on every path, so back from the next screen does not
            // return to it.
            finish();
        }
    }
}
