/*
 * Settings screen for the signed-in account. It shows the version, name, phone, avatar and a list
 * of children, and lets the user toggle download, upload and push switches, change name or avatar,
 * clear the cache, reset the password and log out. initData loads the current account and
 * SettingManager, copies server push settings into SettingManager, then draws every switch from
 * SettingManager. onResume requests the profile, and onReceive merges the reply into mAccount,
 * saves it and runs UpdateChildrenTask to store the children and refresh the list. Logout and a
 * password reset stop the same services, log the account out and reopen MainTabsActivity with
 * "login_out".
 */
package com.lannerio.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.account.ChildrenDbUtils;
import com.lannerio.android.db.account.Parent;
import com.lannerio.android.db.account.School;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.net.handler.SettingHandler;
import com.lannerio.android.net.handler.UploadAvatarHandler;
import com.lannerio.android.service.PollService;
import com.lannerio.android.service.ChatRefreshService;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.adapter.BabyListAdapter;
import com.lannerio.android.utils.DbUtils;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton ib_back;
	private Button bt_exit, bt_delete_cache;
	private TextView phoneInfo;
	private TextView feedbackPhone;

	/**
	 * Cache-clear dialog: the clear-cache click shows it and ClearCacheTask.onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog mDialog;

	private ImageLoader mImageLoader;
	private ImageView babyAvatar;
	private TextView babyName;

	private Account mAccount;
	private AccountDbUtils mAccountDbUtils;

	/**
	 * Request codes for a two-step avatar change: the gallery result (120) leads into the crop
	 * request (121), both handled in onActivityResult.
	 */
	public static final int RESULT_LOAD_IMAGE = 120;
	public static final int RESULT_CROP_IMAGE = 121;

	private ListView mBabyListView;
	private BabyListAdapter mBabyListAdapter;
	private ChildrenDbUtils mChildrenDbUtils;
	//kid info exit tag
	private static final String KIDINFO_TAG = "SettingActivity";

	/**
	 * Each switch icon shows its state through its image level, 1 for on and 0 for off, as set by
	 * setSwitchByStatus.
	 */
	private ImageView mUploadDataSwitch, mSwitchDownloadImage,
			mSwitchDownloadVideo;
	private ImageView mGroupPushSwatch,mGroupPushSwatchSingle;//群聊推送，私信推送

	/**
	 * In-memory switch states. A click on the first three flips and saves them at once; the two
	 * push flags are saved only after the server accepts the change.
	 */
	private boolean mUseMobileNetUploadData;
	private boolean net_switch_image;
	private boolean net_switch_video;
	private boolean mOpenGpush;
	private boolean mOpenGpushSingle;//私信开关

	private SettingManager mSettingManager;
	/**
	 * Dialog for push-switch updates, created lazily in showAndDismissProgressDialog and separate
	 * from mProgressDialog, which the name update and logout use.
	 */
	private ProgressDialog mProgress;
	
	
	Dialog mJoinClassDialog;
	/**
	 * Child taken from the create_child_success broadcast or from onNewIntent; either join-class
	 * dialog button sets it back to null.
	 */
	private Children lastChildren;
	
	private AlertDialog mEditDialog;
	private EditText eText;
	
	/**
	 * Tags given to UpdatePushSatusTask to choose which push switch it sends and updates; it
	 * compares them by value.
	 */
	public static int TAG_SET_PUSH_GROUP = 101;
	public static int TAG_SET_SINGLE_PUSH_GROUP = 102;
	
	
	/**
	 * Value stored by initSwitchState as the account setting when the account has none.
	 */
	public int default_mark = 1;

	/**
	 * Binds views and sets this activity as click listener on each tappable one; onClick
	 * dispatches on these same ids, so a new clickable view needs a branch there too.
	 */
	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.back);
		babyAvatar = (ImageView) findViewById(R.id.iv_setting_avatar);
		babyName = (TextView) findViewById(R.id.tv_babyname);
		findViewById(R.id.gp_user_name).setOnClickListener(this);
		phoneInfo = (TextView) findViewById(R.id.tv_setting_phone_number);
		feedbackPhone = (TextView)findViewById(R.id.tv_setting_feedback_phonenumber);
		feedbackPhone.setOnClickListener(this);
		findViewById(R.id.bt_setting_feedback).setOnClickListener(this);
		bt_exit = (Button) findViewById(R.id.bt_setting_exit);
		bt_delete_cache = (Button) findViewById(R.id.bt_setting_deleteCache);

		mSwitchDownloadImage = (ImageView) findViewById(R.id.iv_download_image);
		// 修改密码
		findViewById(R.id.rl_reset_password).setOnClickListener(this);

		ib_back.setVisibility(View.VISIBLE);

		bt_delete_cache.setOnClickListener(this);
		bt_exit.setOnClickListener(this);

		ib_back.setOnClickListener(this);
		babyAvatar.setOnClickListener(this);
		mBabyListView = (ListView) findViewById(R.id.baby_list);
		// 上传移动网络
		mUploadDataSwitch = (ImageView) findViewById(R.id.iv_uploaddata);
		mUploadDataSwitch.setOnClickListener(this);

		mSwitchDownloadImage.setOnClickListener(this);

		mSwitchDownloadVideo = (ImageView) findViewById(R.id.iv_download_video);
		mSwitchDownloadVideo.setOnClickListener(this);
		
		mGroupPushSwatch = (ImageView) findViewById(R.id.iv_gpush_switch);
		mGroupPushSwatch.setOnClickListener(this);
		
		mGroupPushSwatchSingle = (ImageView) findViewById(R.id.iv_gpush_single_switch);
		mGroupPushSwatchSingle.setOnClickListener(this);
	}
	
	//初始化通过服务器端开的推送开关信息
	private void initSwitchByServer(){
		// A value of 1 turns a push flag on; any other value, such as 0 or 2, turns it off. With
		// settings null nothing changes, so SettingManager keeps its stored values. Only the
		// fields and SettingManager change here; callers redraw the icons themselves.
		if(mAccount.settings != null){
			if( mAccount.settings.group_chat_push_sw == 1){
				mOpenGpush = true;
				mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
			}else{
				mOpenGpush = false;
				mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
			}
			
			if( mAccount.settings.kid_chat_push_sw == 1){
				mOpenGpushSingle = true;
				mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
			}else{
				mOpenGpushSingle = false;
				mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
			}
		}
	}

	/**
	 * Fills the version label, name and phone, then draws all switch states.
	 */
	private void initView() {

		// 设置版本号
		TextView mVersionInfo = (TextView) findViewById(R.id.tv_setting_version_info);
		try {
			// Reads RELESE_DATE and DEBUG from the manifest meta-data. With DEBUG true the date is
			// appended after three spaces, so version name V and date D show as "V   D"; otherwise
			// only V.
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			int debug_date = appInfo.metaData.getInt("RELESE_DATE");
			boolean isDebug = appInfo.metaData.getBoolean("DEBUG");
			String versionCode = null;

			if (isDebug) {
				versionCode = UIUtils.getAppVersionName(this) + "   "
						+ debug_date;
			} else {
				versionCode = UIUtils.getAppVersionName(this);
			}
			mVersionInfo.setText(getString(R.string.caihong_version, versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The name label is set only when the account has a non-null name, so otherwise the
		// layout's own text stays.
		if (mAccount != null) {
			if (mAccount.getName() != null) {
				babyName.setText(mAccount.getName());
			}
			phoneInfo.setText(mAccount.getMobile());

		}

		initSwitchState();

	}

	/**
	 * Reads the five switch states from SettingManager and draws them. initData runs this after
	 * initSwitchByServer, so the push switches show the server values whenever the account carried
	 * settings.
	 */
	private void initSwitchState() {
		// switch state
		//同步3G环境下载流量的在设置框上的状态
		//如果远程为空时，复制默认的设置
		if(null ==  mAccount.getSetting()){
			mAccount.setSetting(default_mark);
		}
		
		net_switch_image = mSettingManager.getImageSwitchState();
		net_switch_video = mSettingManager.getVedioSwitchState();
		mUseMobileNetUploadData = mSettingManager.getUploadDateSwitchState();
		setSwitchByStatus(mSwitchDownloadImage, net_switch_image);
		setSwitchByStatus(mSwitchDownloadVideo, net_switch_video);
		setSwitchByStatus(mUploadDataSwitch, mUseMobileNetUploadData);
		
		//初始化群聊和私信的推送状态
		mOpenGpush = mSettingManager.getGroupPushSwitchState();
		setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
		
		mOpenGpushSingle = mSettingManager.getGroupPushSingleSwitchState();
		setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
	}

	/**
	 * Maps true to image level 1 and false to level 0.
	 */
	private void setSwitchByStatus(ImageView mCurrentSwitch,boolean mCurrentStatus) {

		if (mCurrentStatus) {
			mCurrentSwitch.setImageLevel(1);
		} else {
			mCurrentSwitch.setImageLevel(0);
		}
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed here do nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_setting_exit) {
			tellServerImOut();
		} else if (id == R.id.back) {
			onBackPressed();
		} else if (id == R.id.iv_setting_avatar) {
			// 更换头像
			ImageUtils.startActivityGallery(SettingActivity.this,RESULT_LOAD_IMAGE);

		} else if (id == R.id.bt_setting_feedback) {
			FeedbackAgent agent = new FeedbackAgent(SettingActivity.this);
			agent.startFeedbackActivity();
		} else if (id == R.id.bt_setting_deleteCache) {
			mDialog.show();
			clearCache();
		} else if (id == R.id.iv_download_image) {
			// The three local switches flip the field, redraw the icon and store the new value in
			// SettingManager, with no network call.
			net_switch_image = !net_switch_image;
			setSwitchByStatus(mSwitchDownloadImage, net_switch_image);
			mSettingManager.setImageSwitchStatus(net_switch_image);
		} else if (id == R.id.iv_download_video) {
			net_switch_video = !net_switch_video;
			setSwitchByStatus(mSwitchDownloadVideo, net_switch_video);
			mSettingManager.setVideoSwitchStatus(net_switch_video);
		} else if (id == R.id.iv_uploaddata) {
			// 3G上传数据
			mUseMobileNetUploadData = !mUseMobileNetUploadData;
			setSwitchByStatus(mUploadDataSwitch, mUseMobileNetUploadData);
			mSettingManager.setUploadDataSwitchStatus(mUseMobileNetUploadData);
		} else if (id == R.id.rl_reset_password) {
			Intent resetintent = new Intent(mCurrentActivity,RegistActivity.class);
			resetintent.putExtra("isresetpassword", true);
			resetintent.putExtra("from_setting",
					true);
			startActivity(resetintent);
		} else if (id == R.id.iv_gpush_switch) {
			// 群聊推送开关
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				showAndDismissProgressDialog();
				mOpenGpush = !mOpenGpush;	
				new UpdatePushSatusTask( TAG_SET_PUSH_GROUP).execute();		
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_no_network);
			}
		} else if (id == R.id.tv_setting_feedback_phonenumber){
			// Keeps the text after the first colon: "Tel:123" becomes "123". With no colon indexOf
			// gives -1, so the whole text is used.
			String phoneNumber = feedbackPhone.getText().toString();
			// skip the label and the colon itself
			phoneNumber = phoneNumber.substring(phoneNumber.indexOf(":") + 1, phoneNumber.length());
			callFeedbackPhone(phoneNumber);
		} else if (id == R.id.gp_user_name) {
			showEditDialog();
		}else if (id == R.id.iv_gpush_single_switch) {
			// 私聊信推送开关	
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				showAndDismissProgressDialog();
				mOpenGpushSingle = !mOpenGpushSingle;
				new UpdatePushSatusTask( TAG_SET_SINGLE_PUSH_GROUP).execute();		
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_no_network);
			}
		} 

	}

	/**
	 * Results with null data or a code other than RESULT_OK are ignored. Exceptions and Errors
	 * from either step are printed and swallowed, so a failed pick or crop leaves the avatar
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			if (requestCode == RESULT_LOAD_IMAGE
					&& resultCode == Activity.RESULT_OK) {
				try {
					Uri uri = data.getData();
					ImageUtils.startActivityCropImage(SettingActivity.this,
							RESULT_CROP_IMAGE, uri);

				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error error) {
					error.printStackTrace();
				}
			} else if (requestCode == RESULT_CROP_IMAGE
					&& resultCode == Activity.RESULT_OK) {
				try {
					getImageToView(data);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error error) {
					error.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the cropped bitmap from the "data" extra and shows it at once. The stored avatar URL
	 * changes only after UploadAvatarTask gets a success reply.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				Toast.makeText(SettingActivity.this, "获取图片失败",
						Toast.LENGTH_SHORT).show();
			} else {
				babyAvatar.setImageBitmap(photo);
				new UploadAvatarTask().execute(photo);
			}
		}
	}

	/**
	 * Loads the avatar only when the account has a non-empty URL; otherwise the layout's default
	 * image stays.
	 */
	private void setAvatar() {
		if (!TextUtils.isEmpty(mAccount.getAvatar_url())) {
			mImageLoader.get(mAccount.getAvatar_url(), babyAvatar);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(R.string.title_setting);
	}

	/**
	 * Order matters: mAccount and mSettingManager must be set before initSwitchByServer and
	 * initView, which use them. initSwitchByServer runs first so initSwitchState reads the server
	 * values. mChildrenDbUtils is used only by UpdateChildrenTask, which onReceive starts.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {

		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mImageLoader = new ImageLoader(SettingActivity.this,
				R.drawable.image_in_loading);
		mSettingManager = AppContext.getInstance().mSettingManager;

		mDialog = new ProgressDialog(mCurrentActivity);
		mDialog.setTitle(getString(R.string.cache_clear));
		mDialog
				.setMessage(getString(R.string.cache_clear_in_working));
		mDialog.setIndeterminate(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		
		
		initSwitchByServer();
		initView();

		setAvatar();

		// A null kids list becomes an empty one, so the adapter always gets a list.
		if (mAccount.kids == null) {
			mAccount.kids = new ArrayList<Children>();
		}

		mBabyListAdapter = new BabyListAdapter(mAccount.kids, mCurrentActivity);
		mBabyListView.setAdapter(mBabyListAdapter);

		mBabyListView.setOnItemClickListener(this);

		mChildrenDbUtils = new ChildrenDbUtils(
				AppContext.getInstance().mDbManager);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for the profile each time the screen resumes; the reply comes back as a "profile"
		// broadcast to onReceive.
		AppContext.getInstance().mNetManager.sendGetRequest("profile", null);
	}


	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These are the actions onReceive handles; an action not added here never reaches it.
		filter.addAction("profile");
		filter.addAction("create_child_success");
		filter.addAction("reset_password_setting");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		// Every broadcast, whatever its action, first dismisses mProgressDialog, so the
		// name-update dialog closes on any reply.
		super.onReceive(action, type, bundle);
		dismissProgressDialog();
		if (action.equalsIgnoreCase("profile")) {
			// The 1048581 branch merges a fetched profile into mAccount.
			if (type == 1048581) {

				LoginHandler handler = (LoginHandler) bundle
						.get("account_profile");
				// Needs code "e0000", compared ignoring case, and non-null data; any other reply
				// is dropped without a message.
				if (handler != null
						&& "e0000"
								.equalsIgnoreCase(handler.code)
						&& handler.data != null) {
					Account remoteAccount = handler.data;
					phoneInfo.setText(remoteAccount.getMobile());
					mAccount.setMobile(remoteAccount.getMobile());
					// Remote kids replace the local list outright; null becomes an empty list, as in
					// initData. UpdateChildrenTask then stores them and refreshes the adapter.
					mAccount.kids = remoteAccount.kids != null ? remoteAccount.kids : new ArrayList<Children>();
					if (!TextUtils.isEmpty(remoteAccount.getName())) {
						babyName.setText(remoteAccount.getName());
						mAccount.setName(remoteAccount.getName());
					}
					if (!TextUtils.isEmpty(remoteAccount.getAvatar_url())) {
						mImageLoader.get(remoteAccount.getAvatar_url(),
								babyAvatar);
						mAccount.setAvatar_url(remoteAccount.getAvatar_url());
					}
					// Settings are replaced as a whole. When the remote settings are null,
					// initSwitchByServer skips, so the switches keep their stored values.
					mAccount.settings = remoteAccount.settings;
					initSwitchByServer();
					setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
					setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
					
					
					// The account row is saved first, then the children are written in the
					// background.
					mAccountDbUtils.updateAccount(mAccount);
					new UpdateChildrenTask().execute();
				}

			} else if (type == 1048582){
				// 1048582 is the tag sendUserName passes with its request. On success only the
				// label changes; mAccount's name is not updated here.
				LoginHandler handler = (LoginHandler) bundle.get("account_profile");
				if(handler == null || !"e0000".equalsIgnoreCase(handler.code)){
					ToastUtils.showLongToast(mCurrentActivity, R.string.server_exception);
					return;
				}
				
				if(handler.data!= null&&!TextUtils.isEmpty(handler.data.getName())){
					babyName.setText(handler.data.getName());
				}
			}else {
				// Any other type for "profile" is reported as a network error.
				ToastUtils.showLongToast(mCurrentActivity,R.string.networkerror_please_checknetwork);
			}
		} else if (action.equalsIgnoreCase("create_child_success")) {
			if (type == 1048579) {
				// Keeps the newly created child for the join-class dialog.
				lastChildren = (Children) bundle.getSerializable("create_success_kid");
			}
		} else if (action.equalsIgnoreCase("reset_password_setting")) {//重置密码设置
			// 退出到登录界面
			mAccountDbUtils.loginOut(mAccount);
			AppContext.getInstance().mAccountManager.LoginOut();
			Intent intent = new Intent(this,MainTabsActivity.class);
			intent.putExtra("login_out", 1);
			UIUtils.startActivityWrapper(this, intent);
			
			// 关闭上传服务
			Intent uploadservice = new Intent(this,UploadService.class);
			stopService(uploadservice);
			stopWebSocketService();
			// 关闭文本消息发送服务
			stopSendMessageService();
			// 停止polling服务
			stopPollService();
			stopPullService();
			// 停止刷新未读消息的服务
			stopService(new Intent(this, ChatRefreshService.class));
			
			AppContext.getInstance().sendBroadcast("login_out", 1048579);
			finish();
		}

	}

	@Override
	public void clearCache() {
		// The clear runs off the UI thread; onClick has already shown mDialog.
		new ClearCacheTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//最后一项是添加小孩的地方
		if (position == mBabyListAdapter.getCount() - 1) {
			startAddKidActivity(position);
		} else {
			startKidInfoAcitivity(position);
		}
	}

	public void startKidInfoAcitivity(int position) {
		// Passes the parent's role, the kid id and KIDINFO_TAG to the kid info screen.
		Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
		Children mChildren = (Children) mBabyListAdapter.getItem(position);
		intent.putExtra("kid_parent_role", mAccount.getRole());// 传家长角色
		intent.putExtra("kid", mChildren.getKid_id());
		intent.putExtra("start_kidinfo_tag",
				KIDINFO_TAG);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

	public void startAddKidActivity(int position) {
		Intent intent = new Intent(
				mCurrentActivity,
				CreateChildActivity.class);
		intent.putExtra("from_which",
				"key_setting");

		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
	
	
	
	private void showJoinClassDialog( String childname) {
		// Cancels a join-class dialog that is still showing, so only one is open at a time.
		if (mJoinClassDialog != null && mJoinClassDialog.isShowing()) {
			mJoinClassDialog.cancel();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// The positive button opens SearchSchoolActivity for lastChildren, then clears it; the
		// negative button only clears it.
		builder.setPositiveButton(R.string.maintabsactvity_joindialg_positivebtntitle, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mCurrentActivity,
						SearchSchoolActivity.class);
				intent.putExtra("kid_id", lastChildren.getKid_id());
				intent.putExtra("kid_parent_role",
						mAccount.getRole());// 传家长角色
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
				lastChildren = null;
			}
		});
		
		builder.setNegativeButton(R.string.maintabsactvity_joindialg_canceltitle, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				lastChildren = null;
			}
		});
		
		builder.setTitle(R.string.maintabsactvity_joindialg_title);
		builder.setMessage(getString(R.string.maintabsactvity_joindialg_content, childname));
		mJoinClassDialog = builder.create();
		mJoinClassDialog.show();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A "kid" extra in the new intent sets lastChildren and, when it is non-null, opens the
		// join-class dialog for that child's name.
		Bundle b = intent.getExtras();
		
		if (b != null) {
			lastChildren = (Children) b.get("kid");
			
			if (lastChildren != null) {
				showJoinClassDialog(lastChildren.name);
			}
		}
	}
	
	/**
	 * Toggles visibility: it shows the dialog when hidden and hides it when showing. onClick uses
	 * it to show the dialog, and UpdatePushSatusTask dismisses it directly.
	 */
	private void showAndDismissProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setMessage(getString(R.string.tips_setting_update_gpush));
		}
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		} else {
			mProgress.show();
		}
	}
	
	private void callFeedbackPhone(String phoneNumber){
		// ACTION_CALL places the call directly instead of opening the dialer with the number.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber)); 
		startActivity(intent); 
	}
	
	/**
	 * Reuses a single dialog and only changes its message. The back key can cancel it, but a touch
	 * outside cannot.
	 */
	public void showProgressDialog(int respID){
		
		if(null == mProgressDialog){
			mProgressDialog = new ProgressDialog(mCurrentActivity);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(getString(respID));
		mProgressDialog.show();
	}
	
	public void dismissProgressDialog(){
		if(null!= mProgressDialog&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Saves the bitmap to a file, then uploads it to "profile/avatar" with a timestamp in whole
	 * seconds: 12345678 ms gives "12345".
	 */
	class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {

			String filePath = ImageUtils.saveImage(params[0],
					mCurrentActivity);
			String result = uploadAvatar(filePath);
			return result;
		}

		private String uploadAvatar(String filePath) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("timestamp",
					"" + System.currentTimeMillis()
							/ 1000L);
			String result = AppContext.getInstance().mNetManager
					.uploadMedia("profile/avatar", params, filePath);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result leaves the account unchanged. On code "e0000", compared
			// case-sensitively here, the new URL is stored in mAccount and saved to the database.
			if (result != null) {
				UploadAvatarHandler handler = new Gson().fromJson(result,
						UploadAvatarHandler.class);
				if (handler != null && "e0000".equals(handler.code)) {

					LogUtils.e("setting", "------" + handler.data.getUrl());
					mAccount.setAvatar_url(handler.data.getUrl());
					LogUtils.e("setting",
							"--account----" + mAccount.getAvatar_url());
					mAccountDbUtils.updateAccount(mAccount);
				}

			}
		}

	}

	/**
	 * Clears the cache through DbUtils off the UI thread, then dismisses the dialog, shows a toast
	 * and broadcasts "cache_clear".
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DbUtils.clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			ToastUtils.showShortToast(mCurrentActivity,R.string.cache_clear_success);
			AppContext.getInstance().getBroadcast()
					.sendBroadcast("cache_clear", 1048581);
		}

	}

	/**
	 * For each kid it resets the ids on its parents and schools and deletes the denied ones from
	 * the database. Then it resets the user ids and bulk-inserts all kids. It always returns true,
	 * so the adapter is refreshed each time.
	 */
	class UpdateChildrenTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Set when either delete call returns a non-null list, even an empty one; onPostExecute
		 * reads it after doInBackground finishes and then shows the denied-data toast.
		 */
		private boolean flag = false;

		@Override
		protected Boolean doInBackground(Void... params) {

			if ((mAccount.kids != null) && (mAccount.kids.size() > 0)) {

				for (Children children : mAccount.kids) {

					children.resetKidIdToParent();
					children.resetKidIdToSchool();
					List<School> mDeleateDenySchool = mChildrenDbUtils
							.deleateDenySchoolByChild(children);
					List<Parent> mDeleateDenyParent = mChildrenDbUtils
							.deleateDenyParentByChild(children);

					if (mDeleateDenyParent != null
							|| mDeleateDenySchool != null) {
						flag = true;
					}
				}

			}

			mAccount.resetChildrenUserId();
			mChildrenDbUtils.bulkInsert(mAccount.kids);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				mBabyListAdapter.setDatas(mAccount.kids);
				mBabyListAdapter.notifyDataSetChanged();

				if (lastChildren != null) {
				}
			}
			if (flag) {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.tips_has_deny_data);
			}
		}
	}


	/**
	 * Shows the exit dialog before LogoutTask starts; the task dismisses it.
	 */
	private void tellServerImOut() {
		showProgressDialog(R.string.setting_in_exiting_tips);
		new LogoutTask().execute();
	}


	
	/**
	 * Posts "auth/logout" in the background. onPostExecute then runs the full local teardown,
	 * whatever the server answered.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("auth/logout", null);
			
			JsonHandler handler = new Gson().fromJson(result, JsonHandler.class);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			
			AppContext.getInstance().sendBroadcast(
					"login_out", 1048579);
			Intent intent = new Intent(SettingActivity.this,
					MainTabsActivity.class);
			intent.putExtra("login_out",
					1);
			UIUtils.startActivityWrapper(SettingActivity.this, intent);
			// 关闭上传服务
			Intent uploadservice = new Intent(SettingActivity.this,
					UploadService.class);
			stopService(uploadservice);
			stopWebSocketService();
			// 关闭文本消息发送服务
			stopSendMessageService();
			// 停止polling服务
			stopPollService();
			stopPullService();
			// 停止刷新未读消息的服务
			stopService(new Intent(SettingActivity.this, ChatRefreshService.class));

			// The local logout happens after the services are stopped, just before finish.
			mAccountDbUtils.loginOut(mAccount);
			AppContext.getInstance().mAccountManager.LoginOut();

			finish();
		}
	}

	/**
	 * Helpers that stop one background service each; stopping a service that is not running has no
	 * effect.
	 */
	public void stopWebSocketService() {
		Intent intent = new Intent(mCurrentActivity, WebSocketService.class);
		stopService(intent);
	}

	private void stopPullService() {
		Intent intent = new Intent(mCurrentActivity, PullService.class);
		stopService(intent);
	}

	private void stopSendMessageService() {
		Intent intent = new Intent(this, SendChatMessageService.class);
		stopService(intent);
	}

	// 关闭polling服务
	private void stopPollService() {
		Intent intent = new Intent(this,PollService.class);
		stopService(intent);
	}
	

	/** 修改用户姓名 */
	private void showEditDialog() {
		// The dialog and its EditText are built once and reused. The name is filled in only at
		// creation, so later openings show whatever text was last left in the field.
		if(null == mEditDialog){
			eText = new EditText(mCurrentActivity);
			if(TextUtils.isEmpty(mAccount.getName())){
				eText.setHint(R.string.setting_dlog_etname_etxhint);
			}else{
				eText.setText(mAccount.getName());
			}
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			eText.setPadding(15, 5, 15, 5);
			eText.setLayoutParams(layoutParams);
			mEditDialog = new AlertDialog.Builder(mCurrentActivity)
					.setTitle(R.string.setting_dlog_title_etname)
					.setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// An empty name is rejected with a toast. Otherwise the name is sent
							// and a progress dialog is shown, which onReceive dismisses when the
							// reply arrives.
							String userName = eText.getText().toString();
							if(TextUtils.isEmpty(userName)){
								ToastUtils.showLongToast(mCurrentActivity, R.string.content_is_null);
							}else{
								sendUserName(userName);
								showProgressDialog(R.string.tips_updating_data);
							}
						}
					}).create();
			// Places the text field with 50 pixels of spacing on each side.
			mEditDialog.setView(eText, 50, 50, 50, 50);
			mEditDialog.setCancelable(true);
			mEditDialog.setCanceledOnTouchOutside(false);
		}
		mEditDialog.show();
	}
	
	/**
	 * Posts the new name with tag 1048582; onReceive checks that same number in its second
	 * "profile" branch.
	 */
	public void sendUserName(String userName){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("name", userName);
		AppContext.getInstance().mNetManager.sendPostRequest("profile", params,1048582);
	}
	
	/** 更改 推送开关的状态 */
	class UpdatePushSatusTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * One of TAG_SET_PUSH_GROUP or TAG_SET_SINGLE_PUSH_GROUP; it decides both what is sent and
		 * which switch is updated.
		 */
		private int setTypeTag;
		
		public UpdatePushSatusTask(int setTypeTag){
			this.setTypeTag = setTypeTag;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Sends "1" or "0" from the flag onClick already flipped. A tag other than the two
			// known ones posts an empty map.
			TreeMap<String, String> param = new TreeMap<String, String>();
			if(TAG_SET_PUSH_GROUP == setTypeTag){
				if(mOpenGpush){
					param.put("group_chat_push_sw", "1");
				}else{
					param.put("group_chat_push_sw", "0");
				}
			}else if(TAG_SET_SINGLE_PUSH_GROUP == setTypeTag){
				if(mOpenGpushSingle){
					param.put("kid_chat_push_sw", "1");
				}else{
					param.put("kid_chat_push_sw", "0");
				}
			}
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("profile/settings", param);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The click showed the dialog, so this hides it if it is still showing. It may
			// already have been cancelled with the back key.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// On "e0000" the icon is redrawn and the value saved. On an empty result, a null parse
			// or any other code the flag is flipped back: false, clicked to true, then a failure
			// returns it to false, matching the unchanged icon.
			if(TAG_SET_PUSH_GROUP == setTypeTag){
				if (!TextUtils.isEmpty(result)) {
					SettingHandler handler = new Gson().fromJson(result,
							SettingHandler.class);
					if (handler != null
							&& "e0000".equalsIgnoreCase(handler.code)) {
						setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
						AppContext.getInstance().mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
					} else {
						mOpenGpush = !mOpenGpush;
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
					}
				} else {
					mOpenGpush = !mOpenGpush;
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
				}
				
			}else if (TAG_SET_SINGLE_PUSH_GROUP == setTypeTag){
				if (!TextUtils.isEmpty(result)) {
					SettingHandler handler = new Gson().fromJson(result,
							SettingHandler.class);
					if (handler != null
							&& "e0000".equalsIgnoreCase(handler.code)) {
						setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
						AppContext.getInstance().mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
					} else {
						mOpenGpushSingle = !mOpenGpushSingle;
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
					}
				} else {
					mOpenGpushSingle = !mOpenGpushSingle;
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
				}
			}
			
			
			// Sent after success and after failure alike.
			AppContext.getInstance().sendBroadcast("maintab_update_push_setting", 1048581);
		}

	}

}
