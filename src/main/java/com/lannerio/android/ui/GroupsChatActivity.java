/*
 * Runs one group chat screen: it shows stored and fetched messages for a group, sends text and
 * picked images, and tracks upload progress and review of filtered messages. Messages enter the
 * adapter from several paths: the first local page on start, a server or poll fetch on each
 * resume, broadcasts from the network layer, pushes from a bound WebSocketService through a
 * Messenger, and older pages pulled from the top of the list. Outgoing messages are first written
 * to the local database, appended at the bottom, then handed to SendChatMessageService, whose
 * success broadcast updates their status. A background loop copies upload percentages into adapter
 * items every 500 ms and asks the main-thread handler to redraw the visible progress labels. The
 * service is told of resume and pause through Messenger messages, so binding in initData must come
 * before those lifecycle calls can reach it.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.db.common.Image;
import com.lannerio.android.net.handler.ChatGroupInfoHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.MessageHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.PollService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.adapter.GroupsChatAdapter;
import com.lannerio.android.ui.widget.InputListenerLinearLayout;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class GroupsChatActivity extends BaseActivity implements View.OnClickListener,ServiceConnection {
	
	private static final String	TAG							= GroupsChatActivity.class.getSimpleName();

	/**
	 * Overwritten in initData from the "group_id" extra, which defaults to 0 when missing.
	 */
	public int					mGroupId					= 15393;
	public int					mClassesId					= 0;
	private ImageButton			mBtnBack;
	private Button				mBtnSend;
	private TextView            title_name;
	private EditText			mMessageTextView;
	private PullToRefreshListView mListView;
	private GroupsChatAdapter	mAdapter;
	private GroupsChatDbUtils	mGroupsChatDbUtils;
	private GroupDbUtils		mGroupDbUtils;
	private UpdateAsyncRunnable	mUpdater;
	private final static int	SENDMESSAGE_EMPTY			= 0;
	private final static int	SENDMESSAGE_REFRESH			= 1;
	private final static int	SENDMESSAGE_FAIL			= 3;
	private final static int	UPDATE_PROGRESS				= 5;

	/**
	 * The upload progress labels are only redrawn while this equals SCROLL_STATE_IDLE.
	 */
	private int					mScrollState				= AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Set to false when the group info reply reports disabled == 1; from then on the send button
	 * only shows a permission toast.
	 */
	private boolean				canSendMsg					= true;

	/**
	 * Guards getMessages so only one server fetch starts per resume; onResume sets it back to
	 * true.
	 */
	private boolean				getNewMessageTag			= true;

	/**
	 * Upload progress keyed by the chat's local database id, filled from
	 * "update_filechat_uploadpercent" broadcasts and cleared per id on "send_message_success". The
	 * updater thread reads it while receivers write it on the main thread; Hashtable methods are
	 * synchronized.
	 */
	private Hashtable<Long, GroupsChat> mUploadingGroupsChat= new Hashtable<Long, GroupsChat>();

	private AlertDialog			mRetryDialog;
	private AlertDialog			mReviewDialog;
	private TextView			mGroupsInfoTv;

	private Button				addFilter;
	private int					mP2p;
	private ImageLoader			mImageLoader;
	
	private String group_name;
	private String mKidAvatar;
	
    ListView mListView2;
	
	/**
	 * Request code for the photo picker; onActivityResult only acts on this code with RESULT_OK.
	 */
	private final static int REQUEST_CODE = 200;// 发送图片
	private ArrayList<String> imgPaths;// 拍照保存路径
	
	private GroupDbUtils mDbuDbUtils;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupchat_layout;
	}
	
	private LinearLayout mChatLayout;

	/**
	 * If the user is at most this many rows above the bottom when a push arrives, the list follows
	 * the new messages; otherwise it keeps the user's place.
	 */
	private final static int MAX_SCROLL_SIZE = 6;	
		
	@Override
	protected void findViewById() {		
		mListView = (PullToRefreshListView) findViewById(R.id.chat_groupmsg_list);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mMessageTextView = (EditText) findViewById(R.id.message_view);
		mBtnSend.setOnClickListener(this);
		mBtnSend.setEnabled(false);
		View mBtnSendImage = findViewById(R.id.btn_send_img);
		mBtnSendImage.setOnClickListener(this);
		mMessageTextView.addTextChangedListener(new TextWatcher() {
				@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means input made only of spaces, such as "   ", leaves the send button
				// disabled.
				if(s.toString().trim().length() > 0){
					mBtnSend.setEnabled(true);
				}else{
					mBtnSend.setEnabled(false);
				}
			}				
		
		});
		
		View view = findViewById(R.id.title_bar);
		title_name = (TextView)view.findViewById(R.id.title_name);
		mBtnBack = (ImageButton) view.findViewById(R.id.back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		
		InputListenerLinearLayout mRootLayout  = (InputListenerLinearLayout)findViewById(R.id.root_view);
		// When the soft keyboard opens, jump to the last message so it is not hidden behind the
		// input area.
		mRootLayout.listener = new InputListenerLinearLayout.SoftInputListener(){
			@Override
			public void onSoftInputShow() {
				((RefreshListView) mListView.getRefreshableView()).setSelection(mAdapter.getCount() - 1);
			}
		};
		
		addFilter=(Button)findViewById(R.id.add_filter);
		// The filter button starts visible for teachers; initTitle hides it again when the chat is
		// one-to-one.
		if(Config.isTeacher){
			addFilter.setVisibility(View.VISIBLE);
		}
		addFilter.setOnClickListener(this);
		
		mGroupsInfoTv = (TextView) findViewById(R.id.tv_group_info);
		mGroupsInfoTv.setVisibility(View.GONE);
		
		
		mAvatarLayout = (View) findViewById(R.id.ll_avatar);
		mAvatarLayout.setOnClickListener(this);
		
		mAvatarImgView = (ImageView) findViewById(R.id.iv_avatar);
	}

    
	
	@Override
	protected void initTitle() {
		title_name.setText(group_name);
		if(Config.isTeacher){
			// mP2p defaults to 1 when the extra is missing, so a teacher sees the filter button
			// only when the caller passes a value other than 1.
			if(mP2p == 1){
				addFilter.setVisibility(View.GONE);
			}else{
				addFilter.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		group_name = bundle.getString("group_name");
		mGroupId = getIntent().getIntExtra("group_id", 0);
		mClassesId = getIntent().getIntExtra("group_class_id", 0);
		mP2p = getIntent().getIntExtra("group_p2p", 1);
		mKidAvatar = getIntent().getStringExtra("kid_avatar_url");
		
		// Runs before any of this screen's database helpers are created or queried.
		AppContext.getInstance().getSplitSaveManager().initCurrentDbStatusByClassesId(mClassesId);
		
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		mGroupDbUtils = new GroupDbUtils();
		//重置未读
		mGroupDbUtils.resetGroupsLocalUnread(mGroupId, -1);
		
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		
		SharePreferenceUtil spUtils = new SharePreferenceUtil(mCurrentActivity, "caihong");
		mAdapter = new GroupsChatAdapter(mCurrentActivity, mImageLoader);
		mAdapter.setAlert(spUtils.getStringValue("ch_filter_alter",""));
		mListView.setAdapter(mAdapter);
		// Only the first local page is shown at start; older pages come from pulling down, newer
		// ones from onResume.
		mAdapter.appendMessageBottom( mGroupsChatDbUtils.queryFirstPageGroupsChat(mGroupId));

		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Rows report taps on the review, resend and avatar controls here; review and resend both
		// check the network first and show a toast when offline.
		mAdapter.listener = new GroupsChatAdapter.ChatGroupClickListener(){
			@Override
			public void onFilterBtnclick(GroupsChat mChat) {
				if (NetUtils.hasNetwork(mCurrentActivity)) {
					showReviewDialog(mChat);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
				}
			}

			@Override
			public void onFailedBtnclick(final GroupsChat chat) {
				if (NetUtils.hasNetwork(mCurrentActivity)) {
					showRetryDialog(chat);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
				}
			}

			@Override
			public void onFileFailedBtnclick(final GroupsChat chat) {
				if (NetUtils.hasNetwork(mCurrentActivity)){
					showRetryDialog(chat);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onAavatarClick(GroupsChat chat, float pointX,float pointY) {
				// The touch point is kept so hideAvatarView can shrink the enlarged avatar back
				// toward the same spot.
				currentPointX=pointX;
				currentPointY=pointY;
				mAvatarLayout.setVisibility(View.VISIBLE);
				// Grows the avatar from 0 to full size over 300 ms, pivoting on the touch point in
				// pixels.
				ScaleAnimation mScaleanAnimation = new ScaleAnimation(0, 1, 0, 1,currentPointX,currentPointY);
				mScaleanAnimation.setDuration(300);
				UIUtils.setImageViewSize(mAvatarImgView,AppContext.mScreenWidth);
				// For the current user's own messages the avatar comes from the account instead of
				// the chat item.
				if(chat.getSender_id().intValue() == AppContext.getInstance().mAccountManager.getUUid()){
					mImageLoader.get(AppContext.getInstance().mAccountManager.getCurrentAccount().getAvatar_url(),mAvatarImgView);
				}else{
					mImageLoader.get(chat.getAvatar_url(),mAvatarImgView);
				}
				mAvatarLayout.setAnimation(mScaleanAnimation);
				mScaleanAnimation.start();
			}
		};
		mThreadPooManager = ThreadPoolManager.getInstance();
		
		PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				// The top row holds the oldest shown message; its g_chat_id and created_at tell
				// GetNextPageGroupsChat where the older page starts. An empty list starts no load.
				GroupsChat chat = mAdapter.getItem(0);
				if (chat != null) {
					new GetNextPageGroupsChat().execute(chat.getG_chat_id(), chat.getCreated_at());
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
			}
		};
		mListView.setOnRefreshListener(refreshListener);
		mDbuDbUtils = new GroupDbUtils();
		
		// When the group has no local record yet, a minimal one is stored from the extras and
		// other screens are told to refresh their group sessions.
		Groups mLocalGroups =  mDbuDbUtils.queryGroupByGroupId(mGroupId);
         if(mLocalGroups == null){
        	Groups groups = new Groups();
        	groups.setAvatar(mKidAvatar);
 			groups.setTitle(group_name);			
 			// Converts the int id to long through its decimal string, for example 42 becomes "42"
 			// and then 42L.
 			groups.setG_cgroup_id(Long.parseLong(mGroupId+""));
 			mDbuDbUtils.insertGroup(groups); 
 	        AppContext.getInstance().sendBroadcast("update_groups_session", 1048581);
         }
		
		getGroupsInfo(mGroupId);
		
		imgPaths=new ArrayList<String>();
		
		// Binding is asynchronous; onServiceConnected later registers this screen with the
		// service.
		doBindService();
	}

	

	@Override
	protected void setBroadcastFilter(IntentFilter mFilter) {
		mFilter.addAction("groupchat_message");
		mFilter.addAction("pollmessage_refresh");
		mFilter.addAction("get_chat_groups_info");

		mFilter.addAction("send_message_success");

		mFilter.addAction("update_filechat_uploadpercent");
		
		mFilter.addAction("push_groupschat");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		getNewMessageTag = true;
		// Stopping the previous loop before starting a new one keeps only one updater thread
		// writing progress values.
		if (mUpdater != null) {
			mUpdater.stop();
		}
		mUpdater = new UpdateAsyncRunnable();
		new Thread(mUpdater).start();
		
		// With nothing shown, the server is asked for messages newer than the highest stored chat
		// id.
		if (mAdapter.mAllMessages == null || mAdapter.mAllMessages.size() == 0) {
		    getMessages(mGroupId, true, mGroupsChatDbUtils.queryMaxGroupsChatId(mGroupId));
		} else {
		    // Otherwise PollService fetches the chats newer than the highest stored id and
		    // broadcasts them as "pollmessage_refresh".
		    Intent pollIntent = new Intent(mCurrentActivity, PollService.class);
		    pollIntent.putExtra("group_id", mGroupId);
		    startService(pollIntent);
		}
		
		// Unread counts are cleared both on resume and on pause, so messages that arrived while
		// open do not stay counted as unread.
		checkUnreadGroups();
		
		// On the first resume the service is usually not connected yet, so this is skipped and
		// onServiceConnected sends the status instead.
		sendMessageToService(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mUpdater != null) {
			mUpdater.stop();
		}
		checkUnreadGroups();
		
		// Tells the service this screen is no longer in front.
		sendMessageToService(false);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		doUnbindService();
	}

	// 接受头pushmessage消息
	@Override
	public void onReceive(String intentPattern, int msgType, Bundle args) {
		super.onReceive(intentPattern, msgType, args);
		// 1048584 is the same type code that getMessages passes with its request; the returned
		// messages are appended at the bottom without scrolling.
		if (intentPattern.equalsIgnoreCase("groupchat_message") && msgType == 1048584) {
			MessageHandler messagehandler = (MessageHandler) args.getSerializable("group_message");
			mAdapter.appendMessageBottom(messagehandler.data);
		} else if (intentPattern.equalsIgnoreCase("groupchat_message") && msgType == 1048580) {
			
		} else if (intentPattern.equalsIgnoreCase("pollmessage_refresh")) {
			@SuppressWarnings("unchecked")
			List<GroupsChat> allgroupchats = (List<GroupsChat>) args.get("group_message");
			if (allgroupchats != null && allgroupchats.size() > 0) {
				mAdapter.appendMessageBottom(allgroupchats);
				mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
			}
		} else if (intentPattern.equalsIgnoreCase("get_chat_groups_info")) {
			ChatGroupInfoHandler handler = (ChatGroupInfoHandler) args.get("chat_groups_info");
			// Only a reply with code "e0000" is acted on; the info banner appears only when
			// group_info has text, and the list then scrolls to the bottom.
			if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
				if (!TextUtils.isEmpty(handler.data.group_info)) {
					mGroupsInfoTv.setVisibility(View.VISIBLE);
					mGroupsInfoTv.setText(handler.data.group_info);
					mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
				}
				// A removed member gets a dialog that cannot be dismissed and that closes this
				// screen.
				if(handler.data.removed == 1){
					showRemovedTips();
				}
				if(handler.data.disabled ==1){
					canSendMsg = false;
				}
				
			}
		} else if (intentPattern.equalsIgnoreCase("send_message_success")) {
			GroupsChat mGroupsChat = (GroupsChat) args.get("groupschat");
			// Updates the matching row's status and drops its entry from the upload progress map.
			mAdapter.refreshGroupsChatStatus(mGroupsChat);
			mUploadingGroupsChat.remove(mGroupsChat.getId());
		} else if (intentPattern.equalsIgnoreCase("update_filechat_uploadpercent")) {
			@SuppressWarnings("unchecked")
			Hashtable<Long, GroupsChat> mGroupsChats = (Hashtable<Long, GroupsChat>) args.get("refresh_filechat_list");
			if(mGroupsChats != null && mGroupsChats.size() > 0){
				mUploadingGroupsChat.putAll(mGroupsChats);
			}
		} else if(intentPattern.equalsIgnoreCase("push_groupschat")){
			// Push data is keyed by group id, so only the list for this group is appended.
			Hashtable<Integer, ArrayList<GroupsChat>> allPushDatas = (Hashtable<Integer, ArrayList<GroupsChat>>) args.getSerializable("groupschat_push_datas");
			if(allPushDatas != null && allPushDatas.size() > 0){
				ArrayList<GroupsChat> datas = allPushDatas.get(mGroupId);
				if(datas != null && datas.size() > 0){
					mAdapter.appendMessageBottom(datas);
					mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
				}
			}
			
		}
	}

	/**
	 * 获取消息
	 * @param cgroup_id
	 * @param isNew
	 * @param g_chat_id
	 */
	private void getMessages(int cgroup_id, boolean isNew, int g_chat_id) {
		// Returns at once if a fetch already started during this resume; isNew picks the "new" or
		// "old" parameter, so the id bounds the fetch from either side.
		if (getNewMessageTag) {
			getNewMessageTag = false;
			
			TreeMap<String, String> p = new TreeMap<String, String>();
			p.put("cgroup_id", cgroup_id + "");
			p.put((isNew ? "new" : "old"), g_chat_id + "");
			
			// Every chats request in this screen passes option 1, including the older-page request
			// in GetNextPageGroupsChat.
			p.put("option", "1");
			AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/chats", p, 1048584);
		}
	}

	@Override
	public void onClick(View mView) {
		int viewId = mView.getId();
		// The message is stored and shown before the send service runs, so it appears at once with
		// its pending status even if sending fails later.
		if (viewId == R.id.btn_send) {
			if(canSendMsg){
			    	String msg = mMessageTextView.getText().toString();
					GroupsChat mGroupsChat = generateGroupsChat(msg, null);
			
					mAdapter.appendMessageBottom(mGroupsChat);
					mAdapter.notifyDataSetChanged();
					mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
					startSendMessageService(mGroupsChat);
					mBtnSend.setEnabled(false);
					mMessageTextView.setText("");
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_chat_permisson_deny);
			}
		} else if (viewId == R.id.back) {
			
			// Back returns to the main tabs with tab flag 3, clearing activities above it;
			// onKeyDown does the same for the hardware key.
			Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 设置页签
			intent.putExtra("notify_flag", 3);
			startActivity(intent);
			finish();
		} else if (viewId == R.id.btn_send_img) {
			// 进入选择图片界面
			Intent intent = new Intent(this, MyLocalPhotosActivity.class);
			// Passes an empty list of already chosen photos to the picker.
			intent.putStringArrayListExtra("camera_already_has_photo", new ArrayList<String>()); 
			startActivityForResult(intent, REQUEST_CODE);
		} else if (viewId ==R.id.add_filter){
			startAddFilterActivity();
		} else if (viewId==R.id.ll_avatar){
			hideAvatarView();
		}
	}

	private void getGroupsInfo(int groupId) {
		TreeMap<String, String> p = new TreeMap<String, String>();
		p.put("cgroup_id", groupId + "");
		// Unlike getMessages, no type code is passed with this request.
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/info", p);
	}

	private void cancelActivity() {

		Bundle args = new Bundle();
		// The group id is sent as a long under "chat_groups_id" so listeners can drop this group,
		// then the screen closes.
		args.putLong("chat_groups_id", mGroupId);
		AppContext.getInstance().sendBroadcast("remove_group", 1048581, args);

		finish();
	}

	private void showRemovedTips() {

		AlertDialog mRemovedTips = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_removed_chatgroup)
				.setPositiveButton(R.string.tips_i_know,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelActivity();
							}
						}).create();
		// Not cancelable, so the only way out is the button, which always runs cancelActivity.
		mRemovedTips.setCancelable(false);
		mRemovedTips.show();
	}
	
	private GroupsChat generateGroupsChat(String msg, Image img) {
		// The new message takes the bottom message's g_chat_id and that message's local_id plus
		// one; with bottom g_chat_id 120 and local_id 3 it gets 120 and 4, and on an empty list
		// both are 0.
		GroupsChat preGroupsChat = mAdapter.getBottomGroupChat();
		GroupsChat mGroupsChat = new GroupsChat();
		mGroupsChat.setCg_id(mGroupId);
		// Creation time is stored in whole seconds, dropping the milliseconds, as an int.
		int currenttimemillis = (int) (System.currentTimeMillis() / 1000);
		mGroupsChat.setCreated_at(currenttimemillis);
		// Status 1 is the state the progress handler checks before showing an upload percentage.
		mGroupsChat.setStatus(1);
		mGroupsChat.setSender_id(AppContext.getInstance().mAccountManager.getUUid());
		mGroupsChat.setSender(AppContext.getInstance().mAccountManager.getCurrentAccount().getName());
		if (preGroupsChat != null) {
			mGroupsChat.setG_chat_id((int) (preGroupsChat.getG_chat_id()));
			mGroupsChat.setLocal_id((int) (preGroupsChat.getLocal_id() + 1));
		} else {
			mGroupsChat.setG_chat_id(0);
			mGroupsChat.setLocal_id(0);
		}

		// Empty or null text makes the message an image (type 1); otherwise it is text (type 0)
		// and img is ignored.
		if (!TextUtils.isEmpty(msg)) {
			mGroupsChat.setText(msg);
			mGroupsChat.setType(0);
		} else {
			mGroupsChat.setType(1);
			mGroupsChat.image = img;
			mGroupsChat.resetImage();
		}
		// The database insert returns the local row id, which becomes the key used for upload
		// progress and send results.
		mGroupsChat.setId(mGroupsChatDbUtils.insertGroupsChat(mGroupsChat));
		return mGroupsChat;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) { // 发送图片
			// The picker returns one Image under "image"; it is turned into an image chat exactly
			// as a typed message is turned into a text chat.
			final Image mImage = (Image) data.getSerializableExtra("image");
			
			
			GroupsChat mGroupsChat = generateGroupsChat(null, mImage);
			
			mAdapter.appendMessageBottom(mGroupsChat);
			mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
			startSendMessageService(mGroupsChat);
		}
	}
	
    private void startSendMessageService(GroupsChat mGroupsChat){
        //将用户填写的内容传递到SendMessgeService中进行发送
        Intent intent = new Intent(mCurrentActivity,SendChatMessageService.class);
        intent.putExtra("groupschat", mGroupsChat);
        startService(intent);
    }
    

	public void showRetryDialog(final GroupsChat chat) {
		// Tapping a failed message while the dialog is showing only closes it; the next tap opens
		// a new one.
		if (mRetryDialog != null && mRetryDialog.isShowing()) {
			mRetryDialog.cancel();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
			builder.setItems(R.array.groupschat_resend, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 removes the failed row from the list and resends a copy; any other
					// item closes the dialog.
					if (which == 0) {
						mAdapter.removeGroupsChatAndRefresh(chat);
						removeFromDBAndResend(chat);
					} else {
						mRetryDialog.cancel();
					}
				}
			});

			mRetryDialog = builder.create();
			mRetryDialog.show();
		}
	}
	
	/**
	 * 弹出审核dialog
	 * 
	 * @param chat
	 */
	public void showReviewDialog(final GroupsChat chat) {
		// Works like showRetryDialog: a second tap while shown closes it, and item 0 starts
		// ReviewChatTask.
		if (mReviewDialog != null && mReviewDialog.isShowing()) {
			mReviewDialog.cancel();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
			builder.setItems(R.array.groupschat_review, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						new ReviewChatTask().execute(chat);
					} else {
						mReviewDialog.cancel();
					}
				}
			});

			mReviewDialog = builder.create();
			mReviewDialog.show();
		}
	}
	
	/**
	 * 检测是否有未读的群，有则清除，图标也相应跟着清除
	 */
	private void checkUnreadGroups(){
		// Any non-null result, even an empty list, resets this group's unread count and broadcasts
		// the clear to the session list.
		List<Groups> mGroups = mGroupDbUtils.queryHasUnreadChatGroups();
		if(mGroups != null){
			mGroupDbUtils.resetGroupsLocalUnread(mGroupId, -1);
			Bundle args=new Bundle();
			args.putInt("groups_id", mGroupId);
			AppContext.getInstance().sendBroadcast("chatsession_clear_unreader", 1048579, args);
		}
	}
	
	private void startAddFilterActivity() {
		Intent intent = new Intent(mCurrentActivity, AddFilterActivity.class);
		intent.putExtra("group_name", group_name);
		intent.putExtra("group_id", mGroupId);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// With the enlarged avatar open, back only hides it and reports the key as not
			// handled; otherwise it navigates to the main tabs like the back button.
			if(mAvatarLayout.getVisibility()==View.VISIBLE){
				hideAvatarView();
				return false;
			}else{
				Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
				intent.putExtra("notify_flag", 3);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
				finish();
				 return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 从数据库中重新发送(删除原来消息，生成新消息)
	 * @param chat
	 */
	public void removeFromDBAndResend(GroupsChat chat){
		// The old row is deleted first and a new chat is generated from its text or image, so the
		// retry gets a fresh local id and time and lands at the bottom.
		mGroupsChatDbUtils.removeGroupsChat(chat);
		
		GroupsChat mGroupsChat = null;
		if(chat.getType().intValue() == 1){
			mGroupsChat = generateGroupsChat(null, chat.image);
		}else{
			mGroupsChat = generateGroupsChat(chat.getText(), null);
		}
		
		mAdapter.appendMessageBottom(mGroupsChat);
		mAdapter.notifyDataSetChanged();
		mListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
		startSendMessageService(mGroupsChat);
	}
	
	
	
	/**
	 * Approves a filtered message on the server off the main thread, then updates the local row
	 * and the list.
	 */
	class ReviewChatTask extends AsyncTask< GroupsChat, Void,Boolean> {
        
		private GroupsChat mChat = null;
		
		@Override
		protected Boolean doInBackground(GroupsChat... params) {
			mChat = params[0];
			TreeMap<String, String> param = new TreeMap<String, String>();
			
			param.put("cgroup_id", params[0].getCg_id()+"");
			param.put("g_chat_id", params[0].getG_chat_id()+"");
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("chat_groups/approve", param);
			Gson gson = new Gson();
			JsonHandler pHandler = gson.fromJson(result, JsonHandler.class);
			// Both "e0000" and "e1007" count as success; a null parse result or any other code
			// counts as failure and shows a toast.
			if (pHandler != null && ("e0000".equalsIgnoreCase(pHandler.code)
					|| "e1007".equalsIgnoreCase(pHandler.code))) {
				mChat.setFiltered(false);
				// The message is written back with its filtered flag cleared so the local copy
				// matches the approval.
				mGroupsChatDbUtils.insertGroupsChat(mChat);
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The list row is found again by g_chat_id, not by object reference.
				mAdapter.resetGroupsChatByReviewResult(mChat.getG_chat_id());
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_unknown_error);
			}
		}
	}

	/**
	 * Polling loop started in onResume and stopped in onPause; stop only sets a flag, so the loop
	 * ends after its current pass and sleep of up to 500 ms.
	 */
	public class UpdateAsyncRunnable implements Runnable {
		GroupsChatDbUtils				groupschatDbUtils	= new GroupsChatDbUtils();
		private AtomicBoolean	isRunning	= new AtomicBoolean(true);

		@Override
		public void run() {
			while (isRunning.get()) {
				updateCurrentAdapterContent();
				// Removing a pending UPDATE_PROGRESS before posting keeps at most one redraw
				// queued even if the main thread falls behind.
				mHandler.removeMessages(UPDATE_PROGRESS);
				mHandler.sendEmptyMessage(UPDATE_PROGRESS);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stop() {
			isRunning.set(false);
		}

		@SuppressLint("UseSparseArrays")
		private void updateCurrentAdapterContent() {
			// Builds a map by local id of all unuploaded chats, each given the latest percentage
			// from mUploadingGroupsChat when an entry exists.
			Map<Long, GroupsChat> hashmaps = new HashMap<Long, GroupsChat>();
			List<GroupsChat> unuploadChats = groupschatDbUtils.queryUnuploadChat();
			if (unuploadChats != null && unuploadChats.size() > 0) {
				for (GroupsChat groupschat : unuploadChats) {
					GroupsChat tmpchat = mUploadingGroupsChat.get(groupschat.getId());
					if (tmpchat != null) {
						groupschat.progress.set(tmpchat.progress.get());
					}
					hashmaps.put(groupschat.getId(), groupschat);
				}
			}

			List<GroupsChat> adapeChats = mAdapter.mAllMessages;
			if (adapeChats != null && adapeChats.size() > 0) {
				for (GroupsChat adaperchat : adapeChats) {
					// Only image chats (type 1) get progress; one with no unuploaded match is set
					// to 0.
					if (adaperchat.getType().intValue() == 1) {
						adaperchat.progress.set(hashmaps.get(adaperchat.getId()) != null ? hashmaps.get(adaperchat.getId()).progress.get() : 0);
					}
				}
			}
		}
		
	}
	
	
	private View mAvatarLayout;
	public void hideAvatarView(){
		// The reverse of the open animation: shrinks from full size to 0 over 300 ms toward the
		// last touch point.
		ScaleAnimation mScaleanAnimation = new ScaleAnimation(1, 0, 1, 0,currentPointX,currentPointY);
		mScaleanAnimation.setDuration(300);
		mAvatarLayout.setAnimation(mScaleanAnimation);
		mScaleanAnimation.start();
		mAvatarLayout.setVisibility(View.GONE);
	}
	private ImageView mAvatarImgView;
	
	private float currentPointX = 0;
	private float currentPointY = 0;

	private Handler	mHandler					= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case UPDATE_PROGRESS:
				if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Walks only the visible positions; the child index is i - start + 1, so child
					// views are read one slot after the matching visible position.
					int start = ((RefreshListView) mListView.getRefreshableView()).getFirstVisiblePosition();
					int last = ((RefreshListView) mListView.getRefreshableView()).getLastVisiblePosition();
					View view;
					TextView progressInfo;
					for (int i = start; i <= last; i++) {
						if (i < mAdapter.getCount()) {
							view = ((RefreshListView) mListView.getRefreshableView()).getChildAt(i - start + 1);
							
							// A label is shown only for rows whose item has a g_chat_id above 0
							// and status 1; progress 42 is written as "42%".
							if (view != null && mAdapter.getItem(i) != null && mAdapter.getItem(i).getG_chat_id() > 0 && mAdapter.getItem(i).getStatus().intValue() == 1) {
								progressInfo = (TextView) view.findViewById(R.id.upload_progress);
								if (progressInfo != null) {
									progressInfo.setVisibility(View.VISIBLE);
									progressInfo.setText(mAdapter.getItem(i).progress.get() + "%");
								}
							}
						}
					}
				}
				break;
			}
		}
	};
	/**
	 * Loads the page of messages older than the top row, taking the top g_chat_id and created_at
	 * as its two parameters.
	 */
	class GetNextPageGroupsChat extends AsyncTask<Integer, Void, List<GroupsChat>> {
		@Override
		protected List<GroupsChat> doInBackground(Integer... params) {
			List<GroupsChat> results = null;
			// A negative id skips all loading and returns null, which leaves the list as it is.
			if (params[0] >= 0) {
				results = mGroupsChatDbUtils.queryNextPageGroupsChat(mGroupId, params[0], false, false, params[1]);
				// When the local database has nothing older, the same page is requested from the
				// server with "old" set to the top g_chat_id.
				if ((results != null && results.size() == 0)||results==null) {
					TreeMap<String, String> paramsmap = new TreeMap<String, String>();
					paramsmap.put("cgroup_id", mGroupId + "");
					paramsmap.put("old", params[0] + "");
					paramsmap.put("option", "1");
					String response = AppContext.getInstance().mNetManager
							.sendHttpGetRequest("chat_groups/chats", paramsmap);
					if (!TextUtils.isEmpty(response)) {
						Gson gson = new Gson();
						MessageHandler handler = gson.fromJson(response, MessageHandler.class);
						if (handler.code.equalsIgnoreCase("e0000")) {
							// Server results are shown right away and stored in the database on
							// the thread pool, without holding up this task.
							InsertMsgRunnable runnable = new InsertMsgRunnable(handler.data);
							mThreadPooManager.addTask(runnable);
							results = handler.data;
						}
					}
				}
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<GroupsChat> result) {
			super.onPostExecute(result);
			if (result != null) {
				mAdapter.appendMessageTop(result);
			}
			// Called whether or not anything was loaded, so the pull-to-refresh header always
			// closes.
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Batch-inserts messages fetched from the server, doing nothing for a null or empty list.
	 */
	class InsertMsgRunnable implements Runnable {
		private List<GroupsChat>	mGroupsChats;

		public InsertMsgRunnable(List<GroupsChat> GroupsChats) {
			this.mGroupsChats = GroupsChats;
		}

		@Override
		public void run() {
			if (mGroupsChats != null && mGroupsChats.size() > 0) {
				mGroupsChatDbUtils.batchInsertGroupsChat(mGroupsChats);
			}
		}
	}

	
	    boolean 	mIsBound; 
	    private Messenger 	mServiceMessenger = null;
	    /**
	     * Sent as replyTo in every message to the service, so the service can answer through
	     * IncomingMessageHandler.
	     */
	    private final Messenger mMessenger = new Messenger(this.new IncomingMessageHandler());

	@SuppressLint("HandlerLeak")
    private  class IncomingMessageHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 7:
                    	
                    	// Code 7 carries push data keyed by group id, like the "push_groupschat"
                    	// broadcast, but the list scrolls only when the user is near the bottom.
                    	Map<Integer, ArrayList<GroupsChat>> allPushDatas = (Map<Integer, ArrayList<GroupsChat>>)msg.getData().getSerializable("groupschat_push_datas");
						if(allPushDatas != null && allPushDatas.size() > 0){
							ArrayList<GroupsChat> datas = allPushDatas.get(mGroupId);
							if(datas != null && datas.size() > 0){
								// Example: 20 rows with last visible position 17 gives 16, and 20
								// - 16 = 4 is below 6, so the list jumps to the bottom; with
								// position 10 the gap is 11 and the view stays put.
								int lastVisible = ((RefreshListView) mListView.getRefreshableView()).getLastVisiblePosition()-1;
								int adapterCount = mAdapter.getCount();
								mAdapter.appendMessageBottom(datas);
								if(adapterCount - lastVisible < MAX_SCROLL_SIZE){
									((RefreshListView) mListView.getRefreshableView()).setSelection(mAdapter.getCount() - 1);
								}
							}
						}
                    	break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
	
	/**
	 * The activity is its own ServiceConnection, so the same object is used for bind and unbind.
	 */
	private ServiceConnection mConnection = this;

	
	private void sendMessageToService(boolean isResume) {
		// Sends only when bound and connected; otherwise the status is dropped.
		if (mIsBound && mServiceMessenger != null) {
			try {
				WebSocketServiceHelper mHelper = new WebSocketServiceHelper();
				mHelper.activity = GroupsChatActivity.class.getSimpleName();
				mHelper.activityStatus = isResume;
				mHelper.groupId = mGroupId;
				// Code 8 tells the service whether this screen is resumed or paused.
				Message msg = Message.obtain(null, 8);
				msg.replyTo = mMessenger;
				msg.getData().putSerializable("websocketservice_helper", mHelper);
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do anything with it
			}
		}
	}

	private void doBindService() {
		// mIsBound is set right after the call, before the connection callback arrives.
		bindService(new Intent(this, WebSocketService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// If we have received the service, and hence registered with it, then now is the time to unregister
			if (mServiceMessenger != null) {
				try {
					// Code 2 is sent with activityStatus false, and only if the service connected,
					// before unbinding.
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					WebSocketServiceHelper mHelper = new WebSocketServiceHelper();
					mHelper.activity = GroupsChatActivity.class.getSimpleName();
					mHelper.activityStatus = false;
					mHelper.groupId = mGroupId;
					msg.getData().putSerializable("websocketservice_helper", mHelper);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has crashed.
				}
			}

			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder so messages can be sent; code 1 then registers this screen as active
		// for this group.
		mServiceMessenger = new Messenger(service);
		try {
			WebSocketServiceHelper mHelper = new WebSocketServiceHelper();
			mHelper.activity = GroupsChatActivity.class.getSimpleName();
			mHelper.activityStatus = true;
			mHelper.groupId = mGroupId;
			Message msg = Message.obtain(null, 1);
			msg.getData().putSerializable("websocketservice_helper", mHelper);
			msg.replyTo = mMessenger;
			mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			// In this case the service has crashed before we could even do anything with it
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the messenger makes later status sends skip until the service connects again.
		mServiceMessenger = null;
	}
	
}
