/*
 * Keeps a WebSocket push connection open for the logged-in account, saves incoming group-chat
 * messages, raises notifications and forwards the messages to bound client activities through
 * Messengers. onCreate or onStartCommand builds the WebSocketManager and submits RetryConnectTask
 * to the thread pool. The listener's disconnect and error callbacks, onStartCommand and the
 * delayed mHandler message all wake that task through retryConnectLock. Each pushed JSON text is
 * parsed into PushInfo and grouped by chat-group id, and handlerResult then uses the helper last
 * sent by a client to choose which group to leave out of notifications. Static state (helper,
 * mClients, mGroupDbUtils, the chat-info cache) is written by IncomingMessageHandler and read on
 * the push path.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lannerio.android.AppContext;
import com.lannerio.android.bean.ChatGroupInfo;
import com.lannerio.android.bean.PushInfo;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.manager.WebSocketManager;
import com.lannerio.android.net.handler.ChatGroupInfoHandler;
import com.lannerio.android.ui.GroupsChatActivity;
import com.lannerio.android.ui.GroupsChatSessionActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebSocketService extends Service {

    /**
     * The TAG_* names are compared case-insensitively with helper.activity in handlerResult to
     * pick how notifications and client notices are sent.
     */
    public final static String TAG = WebSocketService.class.getSimpleName();
    public final static String TAG_GROUPSCHAT = GroupsChatActivity.class.getSimpleName();
    public final static String TAG_GROUPSCHATSESSION_ACTIVITY = GroupsChatSessionActivity.class.getSimpleName();
    public final static String TAG_MAINTAB_ACTIVITY = MainTabsActivity.class.getSimpleName();
    /**
     * IncomingMessageHandler acts on codes 1, 2, 8, 9, 11 and 12 from clients; the service itself
     * sends 7 (pushed chats) and 10 (new session) to registered clients.
     */
    public final static int MSG_REGISTER_GROUPSCHAT_CLIENT = 1;
    public final static int MSG_UNREGISTER_GROUPSCHAT_CLIENT = 2;
    public final static int MSG_SET_INT_VALUE = 3;
    public final static int MSG_SET_STRING_VALUE = 4;
    public final static int MSG_SET_BOOLEAN_VALUE = 5;
    public final static int MSG_SET_STRING_DATA = 6;
    public final static int MSG_SET_GROUPSCHAT_DATA = 7;
    public final static int MSG_SET_WEBSOCKET_HELPER = 8;
    public final static int MSG_SET_PUSH_SETTING = 9;
    public final static int MSG_SET_HAS_NEW_SESSION = 10;
    public final static int MSG_LOGIN_OUT = 11;
    public final static int MSG_SWITCH_CLASS = 12;
    /**
     * With MAX_RETRY_COUNT of 10, one round of quick retries spans about 10 × 10 s = 100 s; after
     * that the task waits, and BIG_RETRY_CONNECT_TIME (2 min) sets when mHandler wakes it for the
     * next round.
     */
    public static long RETRY_CONNECT_TIME = 10 * 1000;
    public static long BIG_RETRY_CONNECT_TIME = 2 * 60 * 1000;
    public static long MAX_RETRY_COUNT = 10;
    public static long HANDLER_PUSH_DATA_TAKT_TIME = 2 * 1000;
    /**
     * The what code of the delayed mHandler message that may wake the waiting retry task.
     */
    public static final int MESSAGE_START_RETRY_TASK_CODE = 200;
    /**
     * Eviction runs only when the size is above 50 before a put, so the cache holds at most 51
     * entries; TreeMap.firstKey removes the smallest group id, not the oldest entry.
     */
    public static final int MAX_CHATINFOLIST_SIZE = 50;
    /**
     * Replaced by every register, unregister and set-helper message; volatile so the push path
     * reads the latest value.
     */
    private static volatile WebSocketServiceHelper helper;
    static volatile boolean isLogin = true;
    /**
     * Copy-on-write, so the send loops can remove dead clients while iterating.
     */
    private static List<Messenger> mClients = new CopyOnWriteArrayList<Messenger>();
    private static boolean isRunning = false;
    private static WebSocketManager mWebScoketMnager;
    /**
     * Cache of chat-group info keyed by cg_id, filled by getChatGroupsInfo and
     * getChatGroupsInfoFromServer.
     */
    private static TreeMap<Integer, ChatGroupInfo> mChatGroupInfoList = new TreeMap<Integer, ChatGroupInfo>();
    /**
     * Bound to one class id; MSG_SWITCH_CLASS replaces it so later pushes query the new class's
     * groups.
     */
    static GroupDbUtils mGroupDbUtils;
    private static Object DBUtilsLock = new Object();
    private static int pushSetting;
    private ThreadPoolManager mThreadPooManager;
    private BroadcastReceiver receiver;
    private RetryConnectTask retryTask;
    /**
     * Monitor the retry task waits on; notify is called from onStartCommand, retryConnect and
     * mHandler.
     */
    private Object retryConnectLock = new Object();
    /**
     * Set true by onConnect and false by retryConnect; the retry thread reads it, hence volatile.
     */
    volatile boolean isConnect = false;
    private int mValue = 0;
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * Runs on the thread that creates the service, so the delayed wake-up is posted there rather
     * than on the retry thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_START_RETRY_TASK_CODE:
                    isConnect = mWebScoketMnager.isWebSocketConnected();
                    // The task is woken only if the link is still down and a network exists;
                    // otherwise it keeps waiting until another notify.
                    if (!isConnect && NetUtils.hasNetwork(getApplicationContext())) {
                        synchronized (retryConnectLock) {
                            retryConnectLock.notify();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // AppContext must be initialized before the account manager is read on the next line.
        AppContext.initialize(getApplicationContext());
        isRunning = true;
        // Without a logged-in account nothing is built and the manager stays null until
        // onStartCommand finds a login.
        if (AppContext.getInstance().mAccountManager.isHasLogined()) {
            initWebSocketService();
            LogUtils.e(TAG, "---web  oncreate  ---");
        }
    }

    /**
     * The manager must exist before the task is submitted, because RetryConnectTask.run calls
     * mWebScoketMnager.retryConnect at once.
     */
    private void initWebSocketService() {
        mGroupDbUtils = new GroupDbUtils(AppContext.getInstance().mAccountManager.getCurrentClassesId());
        mThreadPooManager = ThreadPoolManager.getInstance();
        initWebScoketManager();
        retryTask = new RetryConnectTask();
        mThreadPooManager.addTask(retryTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppContext.getInstance().mAccountManager.isHasLogined()) {
            LogUtils.e(TAG, "---web  start  has  logined ---");
            // A sticky restart delivers a null intent, so no connect happens here; the retry task
            // started in onCreate then retries, since isConnect starts false.
            if (intent != null) {
                if (mWebScoketMnager == null) {
                    initWebSocketService();
                }
                if (!isConnect) {
                    LogUtils.e(TAG, "---web  start  not  connect  ---");
                    // After connecting, notify wakes a retry task that had run out of quick
                    // retries so it starts a new round.
                    mWebScoketMnager.connect();
                    synchronized (retryConnectLock) {
                        retryConnectLock.notify();
                    }
                }
            }
            return START_STICKY;
        } else {
            LogUtils.e(TAG, "---web  start  not  logined  ---");
            return START_NOT_STICKY;
        }
    }

    private void initWebScoketManager() {
        mWebScoketMnager = new WebSocketManager(getApplicationContext());
        TreeMap<String, String> params = new TreeMap<String, String>();
        // uid and userType are passed as parameters of the "/push" connection.
        params.put("uid", "" + AppContext.getInstance().mAccountManager.getCurrentAccount().getUser_id());
        params.put("userType", "account");
        mWebScoketMnager.initWebClient("/push", params, new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                LogUtils.e(TAG, "---web  connect ok   ---");
                isConnect = true;
            }

            @Override
            public void onMessage(final String message) {
                LogUtils.e(TAG, "---web  on message   ---");
                // Collects the pushed chats of this one message by cg_id, e.g. ids 5, 5, 9 give
                // {5: [a, b], 9: [c]}.
                final Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats = new Hashtable<Integer, ArrayList<GroupsChat>>();
                try {
                    // Any exception from parsing, saving or notifying is caught below and only
                    // logged; chats already inserted stay saved.
                    PushInfo pushInfo = new Gson().fromJson(message, PushInfo.class);
                    if (pushInfo.group_chat != null && pushInfo.group_chat.size() > 0) {
                        // Messages are stored before grouping and notification, whatever the
                        // client state.
                        AppContext.getInstance().getSplitSaveManager().batchInsertGroupsChat(pushInfo.group_chat);
                        // group the pushed messages by chat group id
                        for (GroupsChat chat : pushInfo.group_chat) {
                            if (chat != null) {
                                ArrayList<GroupsChat> chatDatas = mNeatGroupsChats.get(chat.getCg_id().intValue());
                                if (chatDatas == null)
                                    chatDatas = new ArrayList<GroupsChat>();
                                chatDatas.add(chat);
                                mNeatGroupsChats.put(chat.getCg_id(), chatDatas);
                            }
                        }
                        // The map can be empty only when every pushed entry was null, and then
                        // nothing is notified.
                        if (mNeatGroupsChats != null && mNeatGroupsChats.size() > 0) {
                            handlerResult(mNeatGroupsChats);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "---web  on message failed   --- " + e);
                }

            }

            @Override
            public void onMessage(byte[] data) {

            }

            @Override
            public void onDisconnect(int code, String reason) {
                LogUtils.e(TAG, "---web  disConnect   ---");
                // Disconnects and errors both go through retryConnect, which marks the link down
                // and wakes the retry task.
                retryConnect();
            }

            @Override
            public void onError(Exception error) {
                LogUtils.e(TAG, "---web  error   ---");
                retryConnect();
            }
        });
    }

    /**
     * Decides which group id pushChatNotifiction skips: the open group while GroupsChatActivity is
     * active, none (-1) when it is inactive or the session list is active, otherwise
     * helper.groupId. With no helper only notifications are raised and no client message is sent.
     */
    private void handlerResult(Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats) {
        if (helper != null) {
            if (TAG_GROUPSCHAT.equalsIgnoreCase(helper.activity) && helper.groupId != -1) {
                if (helper.activityStatus) {
                    sendGroupsChatNotice(mNeatGroupsChats);
                    pushChatNotifiction(mNeatGroupsChats, helper.groupId);
                } else {
                    sendGroupsChatNotice(mNeatGroupsChats);
                    pushChatNotifiction(mNeatGroupsChats, -1);
                }
            } else if (TAG_GROUPSCHATSESSION_ACTIVITY.equalsIgnoreCase(helper.activity) && helper.activityStatus) {
                pushChatNotifiction(mNeatGroupsChats, -1);
                sendGroupsChatNotice(mNeatGroupsChats);
            } else if (TAG_MAINTAB_ACTIVITY.equalsIgnoreCase(helper.activity) && helper.activityStatus) {
                pushChatNotifiction(mNeatGroupsChats, helper.groupId);
                sendGroupsChatNotice(mNeatGroupsChats);
            } else {
                pushChatNotifiction(mNeatGroupsChats, helper.groupId);
                sendGroupsChatNotice(mNeatGroupsChats);
            }
        } else {
            pushChatNotifiction(mNeatGroupsChats, -1);
        }
    }

    /**
     * Notifies once per group except groupId, using the group's last message. For the current
     * class it uses the local group title, or fetches group info, stores a new Groups row and
     * tells clients of the new session. Example: groupId 9 with {5: [a, b], 9: [c]} notifies only
     * group 5 with b and adds 2 to its unread count.
     */
    private void pushChatNotifiction(Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats, int groupId) {
        ChatGroupInfo chatInfo;
        for (Integer id : mNeatGroupsChats.keySet()) {
            if (groupId != id.intValue()) {
                ArrayList<GroupsChat> datas = mNeatGroupsChats.get(id);
                if (datas != null && datas.size() > 0) {
                    // The class of a group is read from its first message only.
                    int classId = datas.get(0).getClass_id();
                    boolean isCurrentClass = AppContext.getInstance().mAccountManager.isCurrentClass(classId);
                    if (isCurrentClass) {
                        List<Groups> localData = mGroupDbUtils.queryByGroupId(id.intValue());
                        if (localData != null && localData.size() > 0) {
                            AppContext.getInstance().mNotificationUtils.pushChatMessage(datas.get(datas.size() - 1), localData.get(0).getTitle(), 0);
                        } else {
                            // May run a blocking HTTP request on the listener's thread when the
                            // group is not cached.
                            chatInfo = getChatGroupsInfo(datas.get(0));
                            if (chatInfo != null) {
                                Groups groups = new Groups();
                                groups.setAvatar(chatInfo.avatar_url);
                                groups.setG_cgroup_id((long) datas.get(0).getCg_id().intValue());
                                groups.setLocal_unread(datas.size());
                                groups.setTitle(chatInfo.title);
                                groups.setP2p(chatInfo.p2p);
                                groups.class_id = chatInfo.class_id;
                                mGroupDbUtils.insertGroupCheckClassId(groups);
                                sendGroupsSession(groups.getG_cgroup_id().intValue());
                                AppContext.getInstance().mNotificationUtils.pushChatMessage(datas.get(datas.size() - 1), chatInfo.title, 0);
                            }
                        }
                        // Runs even when no group info was found and no row was inserted.
                        mGroupDbUtils.resetGroupsLocalUnread(id.intValue(), datas.size());
                    } else {
                        ChatGroupInfo gpInfo = getChatGroupsInfo(datas.get(0));
                        if (gpInfo != null) {
                            AppContext.getInstance().mNotificationUtils.pushChatMessage(datas.get(datas.size() - 1), gpInfo.title, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike getChatGroupsInfo, never reads the cache first; it always requests and then caches a
     * result whose code is "e0000".
     */
    private ChatGroupInfo getChatGroupsInfoFromServer(GroupsChat groupsChat) {
        ChatGroupInfo gpInfo = null;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cgroup_id", "" + groupsChat.getCg_id().intValue());
        String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/info", params);
        ChatGroupInfoHandler handler = new Gson().fromJson(result, ChatGroupInfoHandler.class);
        if ("e0000".equalsIgnoreCase(handler.code)) {
            gpInfo = handler.data;
            if (gpInfo != null) {
                if (mChatGroupInfoList.size() > MAX_CHATINFOLIST_SIZE) {
                    mChatGroupInfoList.remove(mChatGroupInfoList.firstKey());
                }
                mChatGroupInfoList.put(groupsChat.getCg_id(), gpInfo);
            }
        }
        return gpInfo;
    }

    /**
     * The whole grouped map goes to each client as a Serializable under "groupschat_push_datas"
     * with what 7.
     */
    private void sendGroupsChatNotice(Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats) {
        Iterator<Messenger> messengerIterator = mClients.iterator();
        while (messengerIterator.hasNext()) {
            Messenger messenger = messengerIterator.next();
            try {
                Bundle bundle = new Bundle();
                bundle.putSerializable("groupschat_push_datas", mNeatGroupsChats);
                Message msg = Message.obtain(null, MSG_SET_GROUPSCHAT_DATA);
                msg.setData(bundle);
                messenger.send(msg);
            } catch (RemoteException e) {
                // A client whose process has died is dropped from mClients while iterating.
                // The copy-on-write list allows this without a ConcurrentModificationException.
                mClients.remove(messenger);
            }
        }
    }

    /**
     * Tells each client a group id has a new session, passed in arg1 with what 10.
     */
    private void sendGroupsSession(int groupId) {
        Iterator<Messenger> messengerIterator = mClients.iterator();
        while (messengerIterator.hasNext()) {
            Messenger messenger = messengerIterator.next();
            try {
                Message msg = Message.obtain(null, MSG_SET_HAS_NEW_SESSION, groupId, 0);
                messenger.send(msg);
            } catch (RemoteException e) {
                mClients.remove(messenger);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "---web  ondestroy   ---");
        // The retry task stops first: the disconnect's callback wakes it, and it must not connect again.
        if (retryTask != null)
            retryTask.stop();
        if (mWebScoketMnager != null)
            mWebScoketMnager.disconnect();
        // Read by other components through isRunning() to tell whether the service is alive.
        isRunning = false;
    }

    /**
     * isConnect is cleared before notify so the woken task sees a dropped link and starts quick
     * retries.
     */
    private void retryConnect() {
        isConnect = false;
        synchronized (retryConnectLock) {
            retryConnectLock.notify();
        }
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns cached info for the message's group, or requests it from "chat_groups/info" and
     * caches it when the reply code is "e0000"; returns null if the request fails that check or
     * has no data.
     */
    public ChatGroupInfo getChatGroupsInfo(GroupsChat groupsChat) {
        ChatGroupInfo gpInfo = mChatGroupInfoList.get(groupsChat.getCg_id());
        if (gpInfo == null) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("cgroup_id", "" + groupsChat.getCg_id().intValue());
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/info", params);
            ChatGroupInfoHandler handler = new Gson().fromJson(result, ChatGroupInfoHandler.class);
            if ("e0000".equalsIgnoreCase(handler.code)) {
                gpInfo = handler.data;
                if (gpInfo != null) {
                    if (mChatGroupInfoList.size() > MAX_CHATINFOLIST_SIZE) {
                        mChatGroupInfoList.remove(mChatGroupInfoList.firstKey());
                    }
                    mChatGroupInfoList.put(groupsChat.getCg_id(), gpInfo);
                }

            }
        }
        return gpInfo;
    }

    /**
     * Static because the static IncomingMessageHandler calls it. The socket is closed first so no
     * push arrives while notifications, stored chats and the account are being cleared.
     */
    private static void onUserLoginOut() {
        isLogin = false;
        if (mWebScoketMnager != null)
            mWebScoketMnager.disconnect();
        AppContext.getInstance().mNotificationUtils.cancelAllNotification();
        AppContext.getInstance().getSplitSaveManager().branchDeleteGroupsChats();
        AppContext.getInstance().mAccountManager.getAccountDbUtils().loginOut(AppContext.getInstance().mAccountManager.getCurrentAccount());
        AppContext.getInstance().mAccountManager.LoginOut();
        AppContext.getInstance().loginOut();
    }

    /**
     * Loops until stop(): while the link is down it makes up to MAX_RETRY_COUNT retries 10 s
     * apart, then posts one delayed wake-up and waits on retryConnectLock.
     */
    class RetryConnectTask implements Runnable {

        public AtomicBoolean runFlag = new AtomicBoolean(true);

        public RetryConnectTask() {

        }

        public void stop() {
            runFlag.set(false);
        }

        @Override
        public void run() {
            int retryCount = 0;
            while (runFlag.get()) {
                // Trace: disconnected, retryCount goes 1 to 10 with a 10 s sleep each; the
                // eleventh pass takes the else branch, resets the count and waits. Once onConnect
                // sets isConnect, each pass also lands in the else branch and waits.
                if (!isConnect && retryCount < MAX_RETRY_COUNT) {
                    retryCount++;
                    mWebScoketMnager.retryConnect();
                    try {
                        Thread.sleep(RETRY_CONNECT_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // On interrupt the task resubmits itself and returns, so a fresh run
                        // starts with retryCount 0.
                        mThreadPooManager.addTask(retryTask);
                        return;
                    }
                } else {
                    retryCount = 0;
                    synchronized (retryConnectLock) {
                        // retries used up: schedule another round later, then wait to be woken
                        if (!isConnect) {
                            // Removing first keeps at most one delayed wake-up pending.
                            mHandler.removeMessages(WebSocketService.MESSAGE_START_RETRY_TASK_CODE);
                            mHandler.sendEmptyMessageDelayed(WebSocketService.MESSAGE_START_RETRY_TASK_CODE, BIG_RETRY_CONNECT_TIME);
                        }
                        try {
                            // wait releases retryConnectLock, letting retryConnect, onStartCommand
                            // or mHandler take it and notify.
                            retryConnectLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            mThreadPooManager.addTask(retryTask);
                            return;
                        }
                    }
                }
            }

        }
    }

    /**
     * Handler of incoming messages from clients.
     */
    private static class IncomingMessageHandler extends Handler {
        /**
         * Static, so it holds no reference to a service instance and works only on static fields
         * and AppContext.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_GROUPSCHAT_CLIENT:
                    // Register and unregister both replace helper with the one in the bundle, and
                    // add or remove msg.replyTo as a receiver of notices.
                    helper = (WebSocketServiceHelper) msg.getData().get("websocketservice_helper");
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_GROUPSCHAT_CLIENT:
                    helper = (WebSocketServiceHelper) msg.getData().get("websocketservice_helper");
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_SET_WEBSOCKET_HELPER:
                    helper = (WebSocketServiceHelper) msg.getData().get("websocketservice_helper");
                    break;
                case MSG_SET_PUSH_SETTING:
                    // The setting is kept in the static field and copied to the current account.
                    pushSetting = msg.arg1;
                    AppContext.getInstance().mAccountManager.getCurrentAccount().setSetting(pushSetting);
                    break;
                case MSG_LOGIN_OUT:
                    onUserLoginOut();
                    break;
                case MSG_SWITCH_CLASS:
                    // Switches the account's class, rebinds the group database to it and
                    // broadcasts the new class_id across processes.
                    int class_id = msg.arg1;
                    AppContext.getInstance().mAccountManager.switchClass(class_id);
                    mGroupDbUtils = new GroupDbUtils(class_id);
                    Bundle bundle = new Bundle();
                    bundle.putInt("class_id", class_id);
                    AppContext.getInstance().sendBroadcast("cross_process_switchclass", 1048577, bundle);
                    break;
                default:
                    // Unknown codes go to the default Handler handling.
                    super.handleMessage(msg);
            }
        }
    }
}
