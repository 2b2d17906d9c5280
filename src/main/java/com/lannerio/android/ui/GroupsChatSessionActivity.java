package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.adapter.GroupChatSessionAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.NotificationUtils;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the user's chat groups from the local database, asks the server for a fresh list on every
 * resume, and registers with WebSocketService through a Messenger so that pushed messages update
 * the unread counts.
 */
public class GroupsChatSessionActivity extends BaseActivity implements
		ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener,View.OnClickListener,ServiceConnection{

	private RefreshListView lv_content;
	private View default_page;
	private AppTipsManager mAppTipsManager;
	private GroupChatSessionAdapter mAdapter;
	public ImageLoader mImageLoader;
	private GroupsChatDbUtils mGroupsChatDbUtils;
	private NotificationUtils mNotificationUtils;
	public GroupDbUtils mDbUtils;
	private View view;
	private TextView titleName;
	private ImageButton mJingZhunBtn;
	
	private boolean doubleBackToExitPressedOnce;

	/**
	 * Replies from WebSocketService arrive here. The handler is created with the activity, so
	 * messages are handled on the main thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());

	private Messenger mServiceMessenger = null;

	/**
	 * Set as soon as bindService is called, not when the connection completes, so doUnbindService
	 * unbinds even if onServiceConnected never ran.
	 */
	boolean mIsBound;

	private ServiceConnection mConnection = this;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupschatsession_layout;
	}
	

	
	/**
	 * The first press only shows a toast and arms the flag. A second press within 2000 ms leaves
	 * the page; after 2000 ms the flag resets.
	 */
	public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mAdapter.getCount()>0){
			mAppTipsManager.showTips(4, -1, true);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		// The reply comes back later as a "chat_groups" broadcast, handled in onReceive.
		getChartGroupDatas();
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the unregister message (what 2) before the binding is released.
		doUnbindService();
	}



	@Override
	protected void findViewById() {
		 view = findViewById(R.id.title_bar);
		 titleName = (TextView) view.findViewById(R.id.title_name);
		lv_content = (RefreshListView) findViewById(R.id.lv_content);
		default_page = findViewById(R.id.default_page);
		mJingZhunBtn = (ImageButton) findViewById(R.id.jingzhun);
		mJingZhunBtn.setVisibility(View.VISIBLE);
		mJingZhunBtn.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_chart_groups);
	}

	private int mCurrentSelectedGroupId = 0;
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		mDbUtils=new GroupDbUtils();
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		mAdapter = new GroupChatSessionAdapter(mCurrentActivity, mImageLoader);
		mAdapter.setDbUtils(mGroupsChatDbUtils, mDbUtils);
		List<Groups> datas = mDbUtils.queryAllDatas();
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		// A null result shows the loading tip; an empty list is passed to the adapter as is.
		List<Groups> groups=mDbUtils.queryAllDatas();
		if(groups!=null){
			mAdapter.addDatas(groups, -1);
		}else{
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
		
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);
		
		  //跟Service连接
        doBindService();
        
        mNotificationUtils=new NotificationUtils(mCurrentActivity);
	}
	
	/**
	 * 读取本地最大的g_chat_id
	 * @param groupId
	 * @return
	 */
	private int getLastGroupsChatCid(Long groupId){
		GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(groupId.intValue());
		if(mChat!=null){
			return mChat.getG_chat_id().intValue();
		}
		return -1;
	}

	/**
	 * Each action here needs a matching branch in onReceive, or its broadcasts are dropped
	 * silently.
	 */
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("chat_groups");
		filter.addAction("cache_clear");
		filter.addAction("groupchat_refresh");
		filter.addAction("remove_group");
		filter.addAction("chatsession_clear_unreader");
		filter.addAction("update_groups_session");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if(action.equals("chat_groups")){
			// Only type 0x100005 carries a GroupChatSessionHandler under "chat_groups_key"; any
			// other type is shown as a network error.
			if(type==0x100005){
				GroupChatSessionHandler handler = (GroupChatSessionHandler)bundle.get("chat_groups_key");	
				handleResult(handler);
			}else{
				if(mAdapter.getCount()==0){
					mAppTipsManager.showTips(2, R.string.tips_network_error, false);
				}else{
					mAppTipsManager.showTips(2, R.string.tips_network_error, true);
				}
			}
		}else if(action.equals("cache_clear")){
			clearCache();
		}else if(action.equalsIgnoreCase("groupchat_refresh")){
			if(mAdapter.getCount()>0){
				mAppTipsManager.showTips(4, -1, true);
			}
			getChartGroupDatas();
		}else if(action.equalsIgnoreCase("remove_group")){
			long id = bundle.getLong("chat_groups_id");
			mAdapter.removeGroups(id,mDbUtils);
		}else if(action.equalsIgnoreCase("chatsession_clear_unreader")){
			// The unboxing cast requires "groups_id" to hold an Integer; a missing or Long value
			// throws.
			int groupId = (Integer) bundle.get("groups_id");
			mAdapter.refreshGroupUnreadByGroupsId(groupId);
			mAdapter.notifyDataSetChanged();
		}else if(action.equalsIgnoreCase("update_groups_session")){
			// Rebuilds the whole list from the database instead of patching single rows.
			new UpdateSessionTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's long item id is narrowed to int and used both as the "group_id" extra and
		// as a notification id.
		mCurrentSelectedGroupId = (int) mAdapter.getItemId(position);
		
		Groups mGroup = mAdapter.getItem(position);
		// Clears unread only when it is non-zero, which avoids a database write on every click.
		// The app-wide notification is keyed by g_cgroup_id.
		if(mGroup.getLocal_unread().intValue()!=0){
			AppContext.getInstance().mNotificationUtils.cancelNotification(mGroup.getG_cgroup_id().intValue());
			mGroup.setLocal_unread(0);
			mDbUtils.updateGroup(mGroup);
		}
		Intent intent = new Intent(GroupsChatSessionActivity.this,
				GroupsChatActivity.class);
		intent.putExtra("group_id", mCurrentSelectedGroupId);
		intent.putExtra("group_name", mAdapter.getItem(position).getTitle());
		intent.putExtra("group_p2p", mGroup.getP2p().intValue());
		mNotificationUtils.cancelNotification(mCurrentSelectedGroupId);
		startActivity(intent);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	private void getChartGroupDatas() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups",
				params);
	}

	/**
	 * 处理聊天的群
	 */
	private void handleResult(GroupChatSessionHandler handler) {
		if (null != handler) {
			if ("e0000".equals(handler.code)) {
				if (null != handler.data) {
					// The server list is written to the database off the main thread; the adapter
					// refresh follows in onPostExecute.
					new UpdateDbAsyncTask().execute(handler.data.getData());
				} else {
					if(mAdapter.getCount()>0){
						mAppTipsManager.showTips(4, -1, false);
					}else{
						mAppTipsManager.showTips(3, R.string.tips_data_null,
								false);
					}
				}

			}
		} else {
			if (mAdapter.getCount() == 0) {
				mAppTipsManager.showTips(5, R.string.tips_server_error, false);
			} else {
				mAppTipsManager.showTips(5, R.string.tips_server_error, false);
			}
		}
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Empties the adapter's backing list directly, then redraws.
		mAdapter.groups.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		int viewid=v.getId();
		if(viewid==R.id.jingzhun){
			Intent intentjz = new Intent(mCurrentActivity, MainTabsFragmentActivity.class);
			startActivity(intentjz);
		}
	}
	
	private void sendMessageToService() {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                try {
                	WebSocketServiceHelper helper = new WebSocketServiceHelper();
                	helper.activity=GroupsChatSessionActivity.class.getSimpleName();
                	helper.activityStatus=true;
                	helper.groupId=-1;
                    Message msg = Message.obtain(null, 8);
                    msg.replyTo = mMessenger;
                    msg.getData().putSerializable("websocketservice_helper", helper);
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                	
                }
            }
        }
    }
	
	 /**
	  * Registers this page with the service (what 1) with activityStatus true and groupId -1.
	  * replyTo lets the service push messages back to mMessenger.
	  */
	 @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
		 mServiceMessenger = new Messenger(service);
		 try {
         	WebSocketServiceHelper helper = new WebSocketServiceHelper();
         	helper.activity=GroupsChatSessionActivity.class.getSimpleName();
         	helper.activityStatus=true;
         	helper.groupId=-1;
             Message msg = Message.obtain(null, 1);
             msg.getData().putSerializable("websocketservice_helper", helper);
             
             msg.replyTo = mMessenger;
             mServiceMessenger.send(msg);
 	    } catch (RemoteException e) {
         	// 服务端已经崩溃
         }
	    }

	 @Override
	    public void onServiceDisconnected(ComponentName className) {
		 
		 
		 // Once this is null, doUnbindService skips the unregister message but still unbinds.
		 mServiceMessenger = null;
		 
	    }
	 
	 private void doBindService() {
	    	// Bound through the application context, so unbindService must use the same context,
	    	// as doUnbindService does.
	    	getApplicationContext().bindService(new Intent(this, WebSocketService.class), mConnection, Context.BIND_AUTO_CREATE);
	        mIsBound = true;
	    }

	    /**
	     * Tells the service the page is inactive (activityStatus false) while the messenger is
	     * still live, then detaches.
	     */
	    private void doUnbindService() {
	        if (mIsBound) {
	            // If we have received the service, and hence registered with it, then now is the time to unregister.
	            if (mServiceMessenger != null) {
	                try {
	                    Message msg = Message.obtain(null, 2);
	                    msg.replyTo = mMessenger;
	                    
	                    WebSocketServiceHelper helper = new WebSocketServiceHelper();
		               	helper.activity=GroupsChatSessionActivity.class.getSimpleName();
		               	helper.activityStatus=false;
		               	helper.groupId=-1;
	                    msg.getData().putSerializable("websocketservice_helper", helper);
	                    mServiceMessenger.send(msg);
	                } catch (RemoteException e) {
	                   
	                }
	            }

	            // Detach our existing connection.
	            getApplicationContext().unbindService(mConnection);
	            mIsBound = false;
	        }
	    }
	    
	    /**
	     * what 7 carries a map of group id to pushed chats; what 0x0a carries a group id in arg1.
	     * The list is redrawn after every message, unknown ones included.
	     */
	    @SuppressLint("HandlerLeak") 
	    private class IncomingMessageHandler extends Handler {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            
	                case 7:
	                	@SuppressWarnings("unchecked")
						Map<Integer, ArrayList<GroupsChat>> allPushDatas = (Map<Integer, ArrayList<GroupsChat>>)msg.getData().getSerializable("groupschat_push_datas");
	                	
	                    // A null or empty push map leaves the counts untouched.
	                    if(null != allPushDatas&&allPushDatas.size()>0){
	                        mAdapter.refreshGroupUnreadCount(allPushDatas);
	                    } 
	                    break;
	                case 0x0a:
	                	int groupsId = msg.arg1;
	                	// A group missing from the local database is not added.
	                	Groups groups = mDbUtils.queryGroupByGroupId(groupsId);
	                	if(groups != null) {
	                		groups.setLocal_unread(0);
	                		mAdapter.addGroup(groups);
	                	}
	                	break;
	                default:
	                    super.handleMessage(msg);
	            }
	            mAdapter.notifyDataSetChanged();
	        }
	    }
	    
	    /**
	     * Reloads every stored group into the adapter; the redraw waits for onPostExecute.
	     */
	    private class UpdateSessionTask extends AsyncTask<Void, Void, Void>{

			@Override
			protected Void doInBackground(Void... params) {
				mAdapter.clearDatas();
				mAdapter.addDatas(mDbUtils.queryAllDatas(), -1);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mAdapter.notifyDataSetChanged();
			}
	    	
	    }
	    
	    /**
	     * Stores the server list, then reads back the whole table, so the list shows the merged
	     * local state rather than only the server reply.
	     */
	    private class UpdateDbAsyncTask extends AsyncTask<List<Groups>, Void, List<Groups>>{

			@Override
			protected List<Groups> doInBackground(List<Groups>... params) {
				// execute is given a single list, so only params[0] is used.
				mDbUtils.branchInsert(params[0]);
				return mDbUtils.queryAllDatas();
			}

			@Override
			protected void onPostExecute(List<Groups> result) {
				super.onPostExecute(result);
				if(result!=null&&result.size()>0){
					mAppTipsManager.showTips(4, -1, false);
					mAdapter.clearDatas();
	                mAdapter.addDatas(result,-1);
	                mAdapter.notifyDataSetChanged();
				}else{
					// An empty table after the insert shows the "no data" tip and keeps the old
					// rows.
					mAppTipsManager.showTips(3, R.string.tips_data_null, false);
				}
			}
	    }

	    
}
