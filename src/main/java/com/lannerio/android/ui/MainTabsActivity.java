/*
 * Hosts the app's main screen: four tab screens are started as embedded activities through the
 * LocalActivityManager and their windows are swapped into one content container, with the matching
 * bottom icon marked selected. On create it starts the background services, binds to
 * WebSocketService for two-way Messenger traffic, and registers for the app's DataBroadcast
 * actions that drive the unread dot, the join-class dialog, logout, the update prompt and push
 * settings. AsyncTasks load the publish scope, check for unconfirmed or class-less children, fill
 * an empty group table, and download an update APK that is installed only if its signature matches
 * the running app.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.UpdateInfo;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.account.ChildrenDbUtils;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.PublishScopeDbUtils;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.net.handler.PublishScopeHandler;
import com.lannerio.android.net.handler.RelationshipHandler;
import com.lannerio.android.service.ChatRefreshService;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * App 首页 tab标签
 */
@SuppressLint("UseSparseArrays")
public class MainTabsActivity extends ActivityGroup implements
		DataBroadcast.DataBroadcasterListener, View.OnClickListener,ServiceConnection {
	// 群聊未读提示
	private ImageView mUnReadView;
	
	/**
	 * Tab icons indexed like TAB_ACTIVITY (0 notify, 1 album wall, 2 baby record, 3 chat); filled
	 * in initView and read by gotoTab to set the selected state.
	 */
	public ImageView[] mTabViews = new ImageView[4];
	// tabs布局容器
	private ViewGroup mBodyContainers;
	
	/**
	 * Only onClick writes this; tab switches made from intents, broadcasts or initData go through
	 * gotoTab without updating it.
	 */
	public int mCurrentSelectTabIndex = 0;

	/**
	 * These tags are the ids under which getLocalActivityManager() keeps each embedded tab
	 * activity; ACTIVITY_TAG maps a tab index to one of them.
	 */
	public static final String TAB_NOTIFY = "tab_nofity";
	public static final String TAB_ALBUMWALL = "tab_albumwall";
	public static final String TAB_BABYRECORD = "tab_babyrecord";
	public static final String TAB_CHAT = "tab_chat";
	/**
	 * Result tags of InitChildrenTask: CHECK leads to the relationship dialog, JOIN to the
	 * join-class dialog.
	 */
	public static final String DIALOG_TAG_SHOW_CHECK = "check_children";

	public static final String DIALOG_TAG_SHOW_JOIN = "join_class";

	/**
	 * Compared with the "login_out" int extra in onNewIntent to trigger logout.
	 */
	public static final int LOGIN_OUT = 1;
	
	private static final String ALBUM_SCHEME = "chjy-album";
	private static final String NOTICE_SCHEME = "chjy-msg";
	private static final int ALBUM_SCHEME_ID = 0;
	private static final int NOTICE_SCHEME_ID = 1;
	// activity map 
	public static Map<Integer, Class<?>> TAB_ACTIVITY = new HashMap<Integer, Class<?>>();
	public static Map<Integer, String> ACTIVITY_TAG = new HashMap<Integer, String>();
	private static Map<String, Integer> sMapScheme;
	private Children lastKid;
	/**
	 * Set true straight after bindService is called, before any connection arrives; it gates
	 * unbinding and every Messenger send.
	 */
	boolean mIsBound;
	static {

		// The index keys here must line up with the mTabViews order in initView, since gotoTab
		// uses one position for both the activity and the highlighted icon.
		TAB_ACTIVITY.put(0, NotifyActivity.class);
		TAB_ACTIVITY.put(1, AlbumWallActivity.class);
		TAB_ACTIVITY.put(2, MyBabyActivity.class);
		TAB_ACTIVITY.put(3, GroupsChatSessionActivity.class);
		ACTIVITY_TAG.put(0, TAB_NOTIFY);
		ACTIVITY_TAG.put(1, TAB_ALBUMWALL);
		ACTIVITY_TAG.put(2, TAB_BABYRECORD);
		ACTIVITY_TAG.put(3, TAB_CHAT);
		
		sMapScheme = new HashMap<String, Integer>();
		sMapScheme.put(ALBUM_SCHEME, ALBUM_SCHEME_ID);
		sMapScheme.put(NOTICE_SCHEME, NOTICE_SCHEME_ID);
	}
	
	/** 跳转 onBackPressed 是否使用过度动画 **/
	private boolean mIsBackUseAnimation = false;


	/**
	 * Created by DataBroadcast in initIntentFilter with this activity as listener, and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	
	private AccountDbUtils mAccountDbUtils;
	private ChildrenDbUtils mChildrenDbUtils;
	private PublishScopeDbUtils mScopeDbUtils;
	private GroupDbUtils mGroupDbUtils;
	private TextView mNotifyCountView;
	

	/**
	 * Sub-folder of the external cache dir that DownloadTask creates and writes the APK into.
	 */
	private static final String DOWNLOAD_APKDIR = "download_apk";
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab_layout);
		this.initView();
		this.initData();
		initTabIndicateRegion();
		// True whenever the extras hold the key "notify_flag", whatever its value.
		boolean isPush = getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("notify_flag");
		
		// initData has already opened tab 3 or 2 at this point, so pushJump can only switch away
		// from that default.
		if(isPush) {
			pushJump(isPush);	
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The default 0 never equals LOGIN_OUT, so ordinary intents fall into the tab-switch
		// branch.
		int state = intent.getIntExtra("login_out", 0);
		if (state == LOGIN_OUT) {
			// Must run before doUnbindService, because it needs mIsBound and the service
			// Messenger, and doUnbindService sets mIsBound to false.
			tellWebSocketServiceImOut();
			doUnbindService();
			finish();
			Intent intentlogin = new Intent(MainTabsActivity.this,LoginActivity.class);
			UIUtils.startActivityWrapper(getCurrentActivity(), intentlogin);
		} else {
			// Each getIntExtra uses a different default: with no extra the default 1 matches and
			// tab 1 opens; value 2 gives tab 0, value 3 gives tab 3, and any other value leaves
			// the current tab.
			if (intent.getIntExtra("notify_flag", 1) == 1) {
				gotoTab(1);
			} else if (intent.getIntExtra("notify_flag", 2) == 2) {
				gotoTab(0);
			} else if (intent.getIntExtra("notify_flag", 3) == 3) {
				gotoTab(3);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reset on every resume so the custom transition in onPause is used only when a back press
		// caused the pause.
		mIsBackUseAnimation = false;
		// Announces this screen as visible (group id -1) through a broadcast; onPause sends the
		// matching false.
		tellWebSocketSevice(true);
		List<Groups> hasUnreadsGroups = mGroupDbUtils
				.queryHasUnreadChatGroups();
		// Only null hides the dot here; visibility does not depend on the list size.
		if (hasUnreadsGroups != null) {
			mUnReadView.setVisibility(View.VISIBLE);
		} else {
			mUnReadView.setVisibility(View.GONE);
		}
		// Fetches chat groups from the server only when the local group table is empty.
		updateGroupsSessionDB();
	}

	/**
	 * 获取个人配置，设置默认的推送设置
	 */
	private void requestProfile() {
		// Nothing is read back here; the "profile" branch of onReceive is where a broadcast
		// carrying the account profile is applied.
		AppContext.getInstance().mNetManager.sendGetRequest("profile",
				null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Replaces the default exit transition only for pauses triggered by onBackPressed.
		if (mIsBackUseAnimation) {
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}
		tellWebSocketSevice(false);
	}

	@Override
	public void onBackPressed() {
		mIsBackUseAnimation = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding first lets doUnbindService still send its message code 2 to the service before
		// the receiver is dropped.
		doUnbindService();
		// Matches the registration in initIntentFilter; leaving it registered would keep
		// delivering actions to a destroyed activity.
		getBroadCast().unregisterReceiver(mReceiver);
	}

	private void initView() {
		mUnReadView = (ImageView) findViewById(R.id.tv_unread_count);
		mUnReadView.setVisibility(View.GONE);

		// Container that gotoTab empties and refills with the selected tab's decor view.
		mBodyContainers = (ViewGroup) findViewById(R.id.content);

		initTabIndicateRegion();

		ImageView camerabtn = (ImageView) findViewById(R.id.camera_tab);
		camerabtn.setOnClickListener(this);

		mNotifyCountView = (TextView) this
				.findViewById(R.id.tv_new_msg_count);
		
		ImageView notifytab = (ImageView) findViewById(R.id.notify_tab);
		notifytab.setOnClickListener(this);
		
		ImageView albummwalltab = (ImageView) findViewById(R.id.albumwall_tab);
		albummwalltab.setOnClickListener(this);
		
		ImageView babyrecordtab = (ImageView) findViewById(R.id.babyrecord_tab);
		babyrecordtab.setOnClickListener(this);
		
		ImageView chattab = (ImageView) findViewById(R.id.chat_tab);
		chattab.setOnClickListener(this);
		
		ImageView camera = (ImageView) findViewById(R.id.camera_tab);
		camera.setOnClickListener(this);
		
		// Order here defines which icon gotoTab highlights for each tab index.
		mTabViews[0] = notifytab;
		mTabViews[1] = albummwalltab;
		mTabViews[2] = babyrecordtab;
		mTabViews[3] = chattab;
	
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.notify_tab) {
			mCurrentSelectTabIndex = 0;	
			gotoTab(0);
		} else if (id == R.id.albumwall_tab) {
			mCurrentSelectTabIndex = 1;	
			gotoTab(1);
		} else if (id == R.id.babyrecord_tab) {
			mCurrentSelectTabIndex = 2;	
			gotoTab(2);
		} else if (id == R.id.chat_tab) {
			mCurrentSelectTabIndex = 3;	
			gotoTab(3);
		} else if (id == R.id.camera_tab) {
			// The camera icon opens a separate activity instead of switching the embedded tab.
			Intent intent = new Intent(MainTabsActivity.this, CameraActivity.class);
			UIUtils.startActivityWrapper(MainTabsActivity.this, intent);
		}
	}

	private void initData() {

		// Services are started before binding, so WebSocketService keeps running through
		// startService even after doUnbindService releases the binding.
		startUploadService();
		
		startSendMessageService();
		
		startWebSocketService();
		
		doBindService();
		
		startPullService();		

		startRrefreshUnreadsService();

		// The receiver is registered here, so broadcast actions can reach onReceive for the rest
		// of the activity's life.
		initIntentFilter();
		mChildrenDbUtils = new ChildrenDbUtils(AppContext.getInstance().mDbManager);
		mAccountDbUtils = new AccountDbUtils(AppContext
				.getInstance().mDbManager);
		mGroupDbUtils = new GroupDbUtils();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A "kid" extra in the launch intent shows the join-class dialog at once and becomes
		// mNoClassKid for the dialog buttons.
		if(bundle != null) {
			mNoClassKid = (Children) bundle.get("kid");
			if(mNoClassKid != null) {
				showJoinClassDialog(mNoClassKid.name);
			}
		}
		
		// The -1 default means a launch without the extra opens tab 2; only value 3 opens the chat
		// tab.
		if(getIntent().getIntExtra("notify_flag", -1) == 3) {
			gotoTab(3);
		} else {
			gotoTab(2);
		}
		
		mScopeDbUtils = new PublishScopeDbUtils();
		// GetScope and InitChildrenTask make blocking HTTP calls, so they run off the main thread.
		new GetScope().execute();
		
		new InitChildrenTask().execute();
		
		//获取个人配置，设置默认的推送设置
		this.requestProfile();
		
	}

	private void initTabIndicateRegion() {

		TableRow bottomnavigation = (TableRow) this
				.findViewById(R.id.tr_bottom_navigation);
		ViewGroup.LayoutParams tablayout = bottomnavigation.getLayoutParams();
		// Bar height keeps a 120:640 ratio to screen width; for a 1080-pixel-wide screen, 1080 *
		// 120 / 640 = 202 after integer division.
		tablayout.height = (AppContext.getInstance().mScreenWidth * 120) / 640;
		tablayout.width = AppContext.getInstance().mScreenWidth;
		bottomnavigation.setLayoutParams(tablayout);

	}

	@Override
	public void onReceive(final String action, final int type, Bundle bundle) {
		// Actions are matched case-insensitively; some branches also require a specific type value
		// passed with the broadcast.
		if ("create_child_success".equalsIgnoreCase(action)
				&& 1048579 == type) {
			// The newly created child becomes mNoClassKid so the dialog's buttons act on it.
			mNoClassKid = (Children) bundle.get("create_success_kid");
			showJoinClassDialog(mNoClassKid.getName());
		} else if ("groupchat_refresh".equalsIgnoreCase(action)) {
			if (bundle != null) {
				int unreads = bundle.getInt("groupchat_unreads");
				if (unreads == 0) {
					mUnReadView.setVisibility(View.GONE);
				} else {
					mUnReadView.setVisibility(View.VISIBLE);
				}
			}
		} else if ( "signature_error".equalsIgnoreCase(action) || "permission_denied".equalsIgnoreCase(action) ) {
			// Clears the stored login both in the database and in the account manager before the
			// screen closes.
			Account mAccount = mAccountDbUtils.getCurrentLoginAccount();
			if (mAccount != null) {
				mAccountDbUtils.loginOut(mAccount);
				AppContext.getInstance().mAccountManager.LoginOut();
			}
			ToastUtils.showLongToast(MainTabsActivity.this,R.string.tips_signature_error_loginout);
			// finish is called first, then the login screen is started from this activity.
			finish();
			startLoginActivity();
		} else if ("send_allbum".equalsIgnoreCase(action)) {
			gotoTab(2);
		} else if ("check_update".equalsIgnoreCase(action)) {
			// The bundle must hold an UpdateInfo under "updateinfo"; it drives the dialog text,
			// the force flag and the download URL.
			UpdateInfo mUpdateInfo = (UpdateInfo) bundle
					.getSerializable("updateinfo");
			initUpdateDialog(mUpdateInfo);
		} else if ("maintab_clear_groupschat_unread_tag".equalsIgnoreCase(action)) {
			mUnReadView.setVisibility(View.GONE);
		} else if ("maintab_update_push_setting".equalsIgnoreCase(action)) {
			sendMessageToService();
		} else if ("profile".equalsIgnoreCase(action) && type == 1048581) {
			// The server profile first takes the local setting value, then getSettingValue applies
			// the server's push switches on top of it; the result is saved to the account and sent
			// to the service as code 9.
			LoginHandler handler = (LoginHandler) bundle.get("account_profile");
			if (handler != null && "e0000".equals(handler.code)
					&& handler.data != null) {
				Account mAccount = AppContext.getInstance().mAccountManager
						.getCurrentAccount();
				handler.data.setSetting(mAccount.getSetting());
				int settings = getSettingValue(handler.data);
				mAccount.setSetting(settings);
				mAccountDbUtils.updateAccount(mAccount);
				sendMessageToService();
			}

		}
	}

	private DataBroadcast getBroadCast() {
		return AppContext.getInstance().getBroadcast();
	}

	/**
	 * 注册 action
	 */
	private void initIntentFilter() {
		// The receiver is obtained from DataBroadcast, which routes matching actions to onReceive
		// of this listener.
		mReceiver = getBroadCast().getReceiver(this);
		IntentFilter filter = new IntentFilter();
		setBroadCastIntenFilter(filter);
		getBroadCast().registerReceiver(mReceiver, filter);
	}

	/**
	 * Each action added here needs a branch in onReceive; an action left out here never reaches
	 * it.
	 */
	private void setBroadCastIntenFilter(IntentFilter intentfilter) {
		intentfilter.addAction("create_child_success");
		intentfilter.addAction("groupchat_refresh");
		intentfilter.addAction("send_allbum");
		intentfilter.addAction("signature_error");
		intentfilter.addAction("permission_denied");
		intentfilter.addAction("check_update");
		intentfilter.addAction("maintab_clear_groupschat_unread_tag");
		intentfilter.addAction("maintab_update_push_setting");
		intentfilter.addAction("profile");
	}

	/**
	 * 设置内容
	 * 
	 * @param position
	 *            0 通知，1 相册墙，2 宝宝，3 聊天
	 */
	private void gotoTab(int position) {

		/** 移除所有模块 **/
		if (mBodyContainers != null) {
			// Old tab content is removed first so only one tab window is ever in the container.
			mBodyContainers.removeAllViews();
			// Starts or reuses the embedded activity under the tab's tag and takes its window's
			// decor view for display.
			View views = getLocalActivityManager()
					.startActivity(
							ACTIVITY_TAG.get(position),
							new Intent(this, TAB_ACTIVITY.get(position)))
					.getDecorView();

			/** 添加指定模块 **/
			if (views != null) {
				views.setFocusable(true);
				views.setFocusableInTouchMode(true);
				views.requestFocus();
				mBodyContainers.addView(views);
			}

			/** 获取焦点 **/
			views.requestFocus();

			// Exactly one icon ends up selected: the one at the given position.
			int count = mTabViews.length;
			for (int i = 0; i < count; i++) {
				if (position == i) {
					mTabViews[i].setSelected(true);
				} else {
					mTabViews[i].setSelected(false);
				}
			}
		}

	}


	/**
	 * 启动图片上传服务 【网络图片批量上传】
	 */
	public void startUploadService() {
		// The services are started without extras; each runs independently of this activity once
		// started.
		Intent intent = new Intent(this, UploadService.class);
		startService(intent);
	}
	
	public void startRrefreshUnreadsService() {
		Intent intent = new Intent(this, ChatRefreshService.class);
		startService(intent);
	}

	/**
	 * 启动群聊发送 服务
	 */

	public void startSendMessageService() {
		Intent intent = new Intent(this, SendChatMessageService.class);
		startService(intent);
	}
	public void startWebSocketService() {
		Intent intent = new Intent(this, WebSocketService.class);
		startService(intent);
	}

	/**
	 * 启动消息提醒
	 */
	private void startPullService() {
		Intent intent = new Intent(this, PullService.class);
		startService(intent);
	}

	Dialog mJoinClassDialog;

	/**
	 * 加入班級
	 * 
	 * @param childname
	 */
	private void showJoinClassDialog(String childname) {
		// mJoinClassDialog is shared with showCheckChildrenDialog, so opening either dialog
		// cancels whichever one is still showing.
		if (mJoinClassDialog != null && mJoinClassDialog.isShowing()) {
			mJoinClassDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(
				R.string.maintabsactvity_joindialg_positivebtntitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Goes to school search for mNoClassKid, so that field must be set before
						// the dialog is shown.
						startSearchSchoolActivity();
					}
				});
		builder.setNegativeButton(R.string.maintabsactvity_joindialg_canceltitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marks the child as already prompted and writes it back to the children
						// table.
						mNoClassKid.already_tip = true;
						mChildrenDbUtils.updateChild(mNoClassKid);
						ToastUtils.showLongToast(MainTabsActivity.this, R.string.tips_join_class_operation);
					}
				});
		builder.setTitle(R.string.maintabsactvity_joindialg_title);
		builder.setMessage(getString(R.string.maintabsactvity_joindialg_content,
				childname));
		mJoinClassDialog = builder.create();
		// Touching outside does not dismiss it; the user has to pick one of the two buttons.
		mJoinClassDialog.setCanceledOnTouchOutside(false);
		mJoinClassDialog.show();
	}

	/**
	 * GET /profile/publish_scope
	 */
	private void getScope() {
		// Blocking request; it is called only from GetScope's background thread.
		String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("profile/publish_scope", null);
		if (response != null) {
			Gson gson = new Gson();
			PublishScopeHandler handler = gson.fromJson(response,
					PublishScopeHandler.class);
			// Only a response with code "e0000" (any case) is written to the publish-scope table;
			// other responses are dropped.
			if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
				mScopeDbUtils.batchInertPublishScope(handler.data);
			}
		}
	}

	/**
	 * Runs getScope on a background thread and returns nothing to the UI.
	 */
	class GetScope extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getScope();
			return null;
		}
		
	}
	
	
	/**
	 * 点击通知后打开对应的 tab
	 * @param ispush
	 *            是否由推送通知启动
	 */

	public void pushJump(boolean ispush) {

		if (ispush) {
			Account currentloginaccount = mAccountDbUtils.getCurrentLoginAccount();
			if (currentloginaccount != null) {
				// The default 17 matches neither branch, so only values 1 and 2 switch tabs here;
				// value 3 was already handled in initData.
				if (getIntent().getIntExtra("notify_flag", 17) == 1) {
					gotoTab(1);
				} else {
					if (getIntent().getIntExtra("notify_flag", 17) == 2) {
						gotoTab(0);
					}
				}
			} else {
				// Without a logged-in account a push tap leads to the login screen, and this
				// activity closes.
				startLoginActivity();
				finish();
			}
		}
	}

	/**
	 * 跳转孩子信息页面
	 */
	public void startKidInfoActivity() {
		// Needs mNoClassKid and a current login account, or the calls below fail.
		Intent intent = new Intent(getCurrentActivity(), KidInfoActivity.class);
		intent.putExtra("kid", mNoClassKid.getKid_id());
		intent.putExtra("kid_parent_role", mAccountDbUtils.getCurrentLoginAccount().getRole());
		UIUtils.startActivityWrapper(getCurrentActivity(), intent);
	}

	/**
	 * 加入班级弹框点击后跳转到班级搜索
	 */
	public void startSearchSchoolActivity() {
		Intent intent = new Intent(getCurrentActivity(),
				SearchSchoolActivity.class);
		// "first_regist" is passed as the search tag, marking this as the registration flow.
		intent.putExtra("kid_id", mNoClassKid.getKid_id());
		intent.putExtra("search_shcool_tag", "first_regist");
		UIUtils.startActivityWrapper(getCurrentActivity(), intent);
	}

	/**
	 * @description 如果有需要 关联的 孩子，就出关联孩子的弹框
	 */

	public void showCheckChildrenDialog(String childname,
			final RelationshipHandler handler) {

		if (mJoinClassDialog != null && mJoinClassDialog.isShowing()) {
			mJoinClassDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.maintabsactvity_joindialg_title);
		builder.setMessage(getString(R.string.tips_as_kids_parent,
				childname));
		builder.setPositiveButton(R.string.maintabsactvity_checkdialog_positivebtntitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog has only a positive button; it opens child selection with the
						// server's relationship data.
						startSelcetChildrenActivity(handler);
					}
				});
		mJoinClassDialog = builder.create();
		mJoinClassDialog.show();

	}

	public void startSelcetChildrenActivity(final RelationshipHandler handler) {
		Intent intent = new Intent(MainTabsActivity.this.getApplicationContext(), SelectChildActivity.class);
		// The relationship data is attached only when the handler and its data exist; otherwise
		// the screen starts without it.
		if (handler != null && handler.data != null) {
			intent.putExtra("relationship", handler.data);
		}
		startActivity(intent);
	}

	/** 本地数据库中是否有没加入班级的孩子 **/

	public String checkNoClassChildren() {
		// Called from InitChildrenTask's background thread; besides returning the name it stores
		// the found child in mNoClassKid.
		Account mAccount = mAccountDbUtils.getCurrentLoginAccount();
		Children child = mChildrenDbUtils.queryNoClassChild(mAccount.getUser_id());
		String childname = null;
		if (child != null) {
			childname = child.getName();
			mNoClassKid = child;
		}
		return childname;
	}

	private Children mNoClassKid;

	private void postDeviceInfo() {

		// A TreeMap keeps the parameters sorted by key when they are sent.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("app_version",
				UIUtils.getAppVersionName(getApplicationContext()));
		params.put("device_model", UIUtils.getDeviceModel());
		params.put("device_os", UIUtils.getDeviceOs());
		params.put("d", UIUtils.getPhoneUid(getApplicationContext()));
		AppContext.getInstance().mNetManager
				.sendHttpPostRequest("app_stats", params);
	}

	/**
	 * 跳转登录页面
	 */
	private void startLoginActivity() {
		Intent intent = new Intent(MainTabsActivity.this, LoginActivity.class);
		UIUtils.startActivityWrapper(MainTabsActivity.this, intent);
	}

	/**
	 * 检查待关联的孩子或没加入班级的孩子，并弹出对应的弹框
	 */
	class InitChildrenTask extends AsyncTask<Void, Void, String> {

		RelationshipHandler handler;
		private String babyName;

		@Override
		protected String doInBackground(Void... params) {
			// Device info is posted first on the same background thread, then unconfirmed kids are
			// fetched.
			postDeviceInfo();
			String tag = null;
			String response = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("kids/unconfirmed", null);
			Gson mGson = new Gson();
			// Gson returns null for a null response, so a failed request falls through to the
			// local no-class check.
			handler = mGson.fromJson(response, RelationshipHandler.class);
			if (handler != null
					&& handler.data != null && handler.data.size() > 0) {

				// The dialog names only the first unconfirmed child, but the whole handler is
				// passed on for selection.
				babyName = handler.data.get(0).kid_name;
				tag = DIALOG_TAG_SHOW_CHECK;
				
			} else {
				// Only when the server reports no unconfirmed kids is the local database checked
				// for a child without a class.
				babyName = checkNoClassChildren();
				if (babyName != null) {
					tag = DIALOG_TAG_SHOW_JOIN;
				
				}
			}

			return tag;

		}

		@Override
		protected void onPostExecute(String tag) {
			super.onPostExecute(tag);

			// A null tag, meaning nothing to ask, matches neither branch and shows no dialog.
			if (DIALOG_TAG_SHOW_JOIN.equalsIgnoreCase(tag)) {
				mAccountDbUtils.getCurrentLoginAccount();

				if (!TextUtils.isEmpty(babyName)) {
					showJoinClassDialog(babyName);
				}
			} else if (DIALOG_TAG_SHOW_CHECK.equalsIgnoreCase(tag)) {
				showCheckChildrenDialog(babyName, handler);
			}

		}
	}

	private void initUpdateDialog(final UpdateInfo updateInfo) {
		DialogFactory.WarningDialogListener listener = new DialogFactory.WarningDialogListener() {

			@Override
			public void onWarningDialogOK(int tag) {
				startDownload(updateInfo);

			}

			@Override
			public void onWarningDialogMiddle(int tag) {

			}

			@Override
			public void onWarningDialogCancel(int tag) {

			}
		};
		Dialog mUpdateAlertDialog = DialogFactory.createSureCancleWarningDialog(this,
				-1, getString(R.string.update_title), updateInfo.message, -1,
				listener);
		// A forced update makes the dialog non-cancelable, so back cannot dismiss it.
		if (updateInfo != null && updateInfo.force) {
			mUpdateAlertDialog.setCancelable(false);
		}
		// Exceptions from show, for example when the window is no longer valid, are swallowed and
		// no dialog appears.
		try {
			if (mUpdateAlertDialog != null && !mUpdateAlertDialog.isShowing()) {
				mUpdateAlertDialog.show();
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}

	}

	private void startDownload(UpdateInfo info) {
		// An update without a URL starts no download and shows no notification.
		if(info==null || TextUtils.isEmpty(info.url)){
			return;
		}
		// The progress notification is prepared before the task starts so onProgressUpdate has
		// something to update.
		AppContext.getInstance().mNotificationUtils.prepareNotifaction(
				getString(R.string.app_name),
				getString(R.string.update_downloading), R.drawable.icon);
		DownloadTask badgetTask = new DownloadTask(this);
		badgetTask.execute(info.url);

	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private String filepath;
		public int fileLength = 0;

		public DownloadTask(Context context) {
			this.context = context;
			// Creates the download folder up front so FileOutputStream can open the target file.
			File apkfolder = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + DOWNLOAD_APKDIR);
			if(!apkfolder.exists()){
				apkfolder.mkdirs();
			}
			// The file name is fixed, so each download overwrites the previous APK.
			filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath()
					+ File.separator + DOWNLOAD_APKDIR
					+ File.separator
					+ "lannerio.apk";

		}

		@Override
		protected String doInBackground(String... sUrl) {
			// A partial wake lock keeps the CPU running while the file downloads; the finally
			// block releases it on every path.
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				long starttimestamp = System.currentTimeMillis();
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// A non-200 reply returns a message string; onPostExecute does not read the result
				// and always goes on to the signature check.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// Passed as the total to the progress notification; HttpURLConnection gives -1
				// when the length is unknown.
				fileLength = connection.getContentLength();

				input = connection.getInputStream();
				output = new FileOutputStream(filepath);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						return null;
					}
					total += count;
					long currenttimestamp = System.currentTimeMillis();

					// 每 1.5 秒更新一次通知栏进度
					if (currenttimestamp - starttimestamp > 1500) {
						publishProgress((int) total);
						starttimestamp = currenttimestamp;
					}

					output.write(data, 0, count);
				}
			} catch (Exception e) {
				return e.toString();

			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}

				if (connection != null) {
					connection.disconnect();
				}

				wl.release();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			AppContext.getInstance().mNotificationUtils.updateDownloadProgress(
					fileLength, values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppContext.getInstance().mNotificationUtils.clearNotify();
			// An incomplete, unparseable or differently signed file fails this check and is
			// deleted instead of installed.
			if (!isSignedLikeThisApp(filepath)) {
				new File(filepath).delete();
				return;
			}
			// Hands the saved file to the system package installer through an ACTION_VIEW intent
			// with the APK MIME type.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filepath)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * True only when the archive parses with at least one signature, has this app's package name,
	 * and its signature array equals the installed app's element by element; any other case, or a
	 * missing package, gives false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Messenger mServiceMessenger = null;
	/**
	 * This activity itself is the ServiceConnection, so binding calls land in onServiceConnected
	 * and onServiceDisconnected below.
	 */
	private ServiceConnection mConnection = this;

	private void doUnbindService() {
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					// Message code 2 carries a helper marking this screen inactive, the
					// counterpart of code 1 sent on connect.
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					WebSocketServiceHelper mWebSocketServiceHelper = new WebSocketServiceHelper();
					mWebSocketServiceHelper.activity = MainTabsActivity.class.getSimpleName();
					mWebSocketServiceHelper.activityStatus = false;
					mWebSocketServiceHelper.groupId = -1;
					msg.getData().putSerializable("websocketservice_helper",
							mWebSocketServiceHelper);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
			// Unbinding uses the application context, the same context bindService used.
			getApplicationContext().unbindService(mConnection);
			mIsBound = false;
		}
	}

	private void doBindService() {
		getApplicationContext().bindService(
				new Intent(MainTabsActivity.this, WebSocketService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		// The flag is set before any connection arrives, so mServiceMessenger can still be null
		// while mIsBound is true; senders check both.
		mIsBound = true;
	}
	
	private void sendMessageToService() {
		if (mIsBound && mServiceMessenger != null) {
			try {
			    // Code 9 carries the current account's setting value in arg1.
			    Message msg = Message.obtain(null, 9, 
			    		AppContext.getInstance().mAccountManager.getCurrentAccount().getSetting(), 0);
			    
			    mServiceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Once connected, the screen registers as active (code 1, with mMessenger as replyTo) and
		// sends the push setting as code 9.
		mServiceMessenger = new Messenger(service);
		try {
			WebSocketServiceHelper mWebSocketServiceHelper = new WebSocketServiceHelper();
			mWebSocketServiceHelper.activity = MainTabsActivity.class.getSimpleName();
			mWebSocketServiceHelper.activityStatus = true;
			mWebSocketServiceHelper.groupId = -1;
			Message msg = Message
					.obtain(null, 1);
			msg.getData().putSerializable("websocketservice_helper",
					mWebSocketServiceHelper);
			msg.replyTo = mMessenger;
			mServiceMessenger.send(msg);

			Message msgPush = Message.obtain(null, 9, 
		    		AppContext.getInstance().mAccountManager.getCurrentAccount().getSetting(), 0);
			mServiceMessenger.send(msgPush);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the Messenger stops later sends until the service connects again; mIsBound
		// stays unchanged.
		mServiceMessenger = null;
	}

	
	/**
	 * A null or empty group table triggers a one-time fetch; a non-empty table is left as is.
	 */
	private void updateGroupsSessionDB() {
		List<Groups> datas = mGroupDbUtils
				.queryAllDatas();
		if (datas == null || datas.size() <= 0) {
			new UpdateGroupsSessionDBTask().execute();
		}

	}

	@SuppressLint("HandlerLeak")
	private class IncomingMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Code 7 from the service turns on the group chat unread dot; other codes go to the
			// default handler.
			case 7:
				mUnReadView.setVisibility(View.VISIBLE);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Given to the service as replyTo, so messages like code 7 can reach IncomingMessageHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());

	class UpdateGroupsSessionDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			TreeMap<String, String> param = new TreeMap<String, String>();
			String response = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("chat_groups", param);

			try {
				if (!TextUtils.isEmpty(response)) {
					GroupChatSessionHandler handler = new Gson().fromJson(
							response, GroupChatSessionHandler.class);
					// Groups are inserted only for code "e0000" with a non-empty list; parse or
					// other errors are swallowed, so the next onResume may retry.
					if (handler != null
							&& handler.code
									.equalsIgnoreCase("e0000")
							&& handler.data != null && handler.data.data.size() > 0) {
						for (Groups groups : handler.data.data) {
							mGroupDbUtils.insertGroup(groups);
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

	}


	/**
	 * Visibility goes out as a "whitch_activity" DataBroadcast rather than through the Messenger,
	 * so it does not depend on the service being bound.
	 */
	private void tellWebSocketSevice(boolean visible) {
		Bundle bundle = new Bundle();
		WebSocketServiceHelper mWebSocketServiceHelper = new WebSocketServiceHelper();
		mWebSocketServiceHelper.activity = MainTabsActivity.class
				.getSimpleName();
		mWebSocketServiceHelper.activityStatus = visible;
		mWebSocketServiceHelper.groupId = -1;
		bundle.putSerializable("websocketservice_helper",
				mWebSocketServiceHelper);
		getBroadCast().sendBroadcast(
				"whitch_activity",
				1048581, bundle);
	}

	/**
	 * 根据服务器返回的账号配置计算本地的推送设置值
	 */

	private int getSettingValue(Account mAccount) {
		// Starts from the account's own setting, which the profile branch has just set to the
		// local value, so bits other than the two push switches keep their current state.
		int setting = mAccount.getSetting();
		if (mAccount != null && mAccount.settings != null) {
			// A switch value of 1 enables the flag through SettingManager.getSettingCode; any
			// other value disables it.
			if (mAccount.settings.group_chat_push_sw == 1) {
				setting = SettingManager.getSettingCode(true,
						SettingManager.MARK_NET_SWITCH_GPUSH, setting);
			} else {
				setting = SettingManager.getSettingCode(false,
						SettingManager.MARK_NET_SWITCH_GPUSH, setting);

			}
			if (mAccount.settings.kid_chat_push_sw == 1) {
				setting = SettingManager.getSettingCode(true,
						SettingManager.MARK_NET_SWITCH_GPUSH_SINGLE, setting);
			} else {
				setting = SettingManager.getSettingCode(false,
						SettingManager.MARK_NET_SWITCH_GPUSH_SINGLE, setting);
			}
		}
		return setting;
	}
	
	/**
	 * Message code 11 is sent only while bound and connected; otherwise nothing is sent.
	 */
	private void tellWebSocketServiceImOut() {
	    if (mIsBound && mServiceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 11);
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
	}
	
}
