/*
 * Runs a background service that sends group chat text messages and file uploads to the server
 * through four worker threads, each draining one queue held by MessageQueueManager. onStartCommand
 * takes a GroupsChat from the intent, queues it as text or file by its type, and notifies the
 * matching lock so the waiting worker wakes. A first-attempt worker either stores and broadcasts a
 * success, or moves the chat to a retry queue and wakes the retry worker, which sends once more
 * and marks the chat failed with status 2 if that attempt also fails. Upload progress is written
 * into each file chat by a listener and broadcast every 400 ms from a shared table of chats still
 * uploading. onDestroy clears the running flags and notifies every lock so waiting threads can
 * leave their loops.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.manager.MessageQueueManager;
import com.lannerio.android.net.handler.SendMessageHandler;
import com.lannerio.android.net.upload.ProgressMultipartEntity;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.google.gson.Gson;

import java.util.Hashtable;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements DataBroadcasterListener so the receiver registered in initService can call onReceive
 * on this service.
 */
public class SendChatMessageService extends Service implements DataBroadcast.DataBroadcasterListener {

    private static String               TAG                   = SendChatMessageService.class.getSimpleName();
    private MessageQueueManager         mQueueManager;
    /**
     * Number of consecutive no-network checks the text retry worker makes before it fails one
     * queued retry message.
     */
    private static int                  RETRYCOUNT            = 3;
    private static int                  THREAD_SLEEP_TIME     = 1000;
    private SendMessageQueueTask        mSendMessageQueueTask;
    private SendFileQueueTask           mSendFileQueueTask;
    private SendRetryMessageQueueTask   mRetryQueueTask;
    private SendRetryFileQueueTask      mSendRetryFileQueueTask;
    private GroupsChatDbUtils           mGroupsChatDbUtils;
    /**
     * Each of the four lock objects pairs with one queue: the worker for that queue waits on it
     * when the queue is empty, and producers notify it after adding an entry.
     */
    private Object                      lock;
    private Object                      retryLock;
    private Object                      fileRetryLock;
    private Object                      fileLock;
    /**
     * Chats whose upload has started, keyed by chat id. The file worker adds an entry before
     * uploading and removes it on success, so it also holds chats waiting for retry until the
     * retry worker finishes with them. Hashtable's synchronized methods let the workers and the
     * refresh thread use it concurrently.
     */
    private Hashtable<Long, GroupsChat> toUploadFileChat      = new Hashtable<Long, GroupsChat>();
    /**
     * Volatile because the refresh thread polls it in its loop, while onStartCommand and onDestroy
     * set it from the service's main thread.
     */
    volatile boolean                    isStartRefrsh         = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Workers start only for a logged-in account; otherwise onStartCommand starts them when an
        // intent arrives after login.
        if (AppContext.getInstance().mAccountManager.isHasLogined()) {
            initService();
        }
    }

    /**
     * The locks are created before any thread starts, because every worker synchronizes on its
     * lock as soon as it finds its queue empty.
     */
    private void initService() {
        lock = new Object();
        retryLock = new Object();
        fileRetryLock = new Object();
        fileLock = new Object();
        mQueueManager = MessageQueueManager.getInstance();
        mGroupsChatDbUtils = new GroupsChatDbUtils();
        //发消息
        mSendMessageQueueTask = new SendMessageQueueTask();
        // Each worker runs on its own plain thread for as long as its stopped flag stays false.
        new Thread(mSendMessageQueueTask).start();
        //重发消息
        mRetryQueueTask = new SendRetryMessageQueueTask();
        new Thread(mRetryQueueTask).start();
        //发送文件
        mSendFileQueueTask = new SendFileQueueTask();
        new Thread(mSendFileQueueTask).start();

        // Second-attempt worker for uploads that failed in the file worker.
        mSendRetryFileQueueTask = new SendRetryFileQueueTask();
        new Thread(mSendRetryFileQueueTask).start();
        //修改数据库
        new Thread(new ReviseDbTask()).start();

        // The filter holds only switch_classes, so onReceive runs just for that action.
        DataBroadcast iDataBroadcaster = AppContext.getInstance().getBroadcast();
        DataBroadcast.DataBroadcasterListener iDataBroadcasterListener = this;
        BroadcastReceiver iBroadcastReceiver = iDataBroadcaster.getReceiver(iDataBroadcasterListener);
        IntentFilter iIntentFilter = new IntentFilter();
        iIntentFilter.addAction("switch_classes");
        AppContext.getInstance().getBroadcast().registerReceiver(iBroadcastReceiver, iIntentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; all work arrives through start intents.
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // service gets a null intent, and if no account is logged in then it asks not to be
        // recreated.
        int mStartMode = START_STICKY;
        if (intent == null) {
            if (!AppContext.getInstance().mAccountManager.isHasLogined()) {
                mStartMode = START_NOT_STICKY;
            }
        } else {
            // Covers the case where onCreate ran before login; a null mQueueManager serves as the
            // sign that initService has not run.
            if (mQueueManager == null && AppContext.getInstance().mAccountManager.isHasLogined()) {
                initService();
            }
            if (intent != null) {
                GroupsChat mChat = (GroupsChat) intent.getSerializableExtra("groupschat");
                if (mChat != null) {
                    // Type 1 is an upload and type 0 a text message; any other type is ignored.
                    // The chat is queued before the notify so the woken worker finds it.
                    if (1 == mChat.getType().intValue()) {
                        mQueueManager.sendFileMessage(mChat);
                        synchronized (fileLock) {
                            fileLock.notify();
                        }
                    } else if (mChat.getType().intValue() == 0) {
                        mQueueManager.sendMessage(mChat);
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
            }

            // Wakes a retry worker whenever its queue has entries, so each start command also
            // nudges pending retries.
            if (!mQueueManager.isMessageRetryQueueNull()) {
                synchronized (retryLock) {
                    retryLock.notify();
                }
            }
            if (!mQueueManager.isFileRetryQueueNull()) {
                synchronized (fileRetryLock) {
                    fileRetryLock.notify();
                }
            }

            // Starts the progress refresher at most once while the flag is set; onDestroy clears
            // the flag, which ends that thread's loop.
            if (!isStartRefrsh) {
                isStartRefrsh = true;
                new Thread(new RefreshFileChatRunner()).start();
            }
        }
        return mStartMode;
    }

    /**
     * Fills the caller's map with the group id and text, posts it, and returns the raw response
     * body; callers treat an empty result as a failed send.
     */
    private String sendTextMessage(TreeMap<String, String> params, GroupsChat groupsChat) {
        params.put("cgroup_id", "" + groupsChat.getCg_id());
        params.put("message", groupsChat.getText());
        String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params);
        return result;
    }

    /**
     * Synchronized on the service so each broadcast and insert pair runs as one step against other
     * callers; what is 1048579 for success and 1048580 for failure in this service.
     */
    public synchronized void sendResultAndUpdateDB(GroupsChat mGroupsChat, int what) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("groupschat", mGroupsChat);
        AppContext.getInstance().sendBroadcast("send_message_success", what, mBundle);
        mGroupsChatDbUtils.insertGroupsChat(mGroupsChat);
    }

    /**
     * Runs once from ReviseDbTask at start, and calls batchReviseData only if both the text and
     * file send queues are empty at that moment.
     */
    private void reviseDbData() {
        if (mQueueManager.isMessageQueueNull() && mQueueManager.isFileQueueNull()) {
            mGroupsChatDbUtils.batchReviseData();
        }
    }

    /**
     * 重发消息
     */
    class SendRetryMessageQueueTask implements Runnable {

        /**
         * Cleared by stop from onDestroy; the loop checks it only at the top of each pass, so a
         * thread blocked in wait exits only after the notify in onDestroy.
         */
        private AtomicBoolean isRunning = new AtomicBoolean(true);

        public void stop() {
            isRunning.set(false);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            int count = 0;
            while (isRunning.get()) {
                GroupsChat groupsChat;
                // Without a network the worker makes no send and counts checks instead.
                if (NetUtils.hasNetwork(getApplicationContext())) {
                    groupsChat = mQueueManager.getRetryMessage();
                    if (groupsChat != null) {
                        TreeMap<String, String> params = new TreeMap<String, String>();
                        params.put("cgroup_id", "" + groupsChat.getCg_id());
                        params.put("message", groupsChat.getText());
                        // Retry sends add a connection_timeout of 30000 to the request parameters,
                        // which the first attempt in sendTextMessage does not.
                        params.put("connection_timeout", "30000");
                        String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params);
                        if (!TextUtils.isEmpty(result)) {
                            Gson mGson = new Gson();
                            SendMessageHandler mSendMessageHandler = mGson.fromJson(result, SendMessageHandler.class);
                            // Success needs both code e0000, compared ignoring case, and a
                            // non-null data object; status 0 marks the chat sent and 2 marks it
                            // failed.
                            if (mSendMessageHandler != null && mSendMessageHandler.code.equalsIgnoreCase("e0000")) {
                                if (mSendMessageHandler.data != null) {
                                    groupsChat.setStatus(0);
                                    sendResultAndUpdateDB(groupsChat, 1048579);
                                    // The continue skips the failure broadcast below. When the
                                    // server returns e0000 with null data, the message is marked
                                    // failed and the failure broadcast goes out.
                                    continue;
                                } else {
                                    groupsChat.setStatus(2);
                                }
                            } else {
                                groupsChat.setStatus(2);
                            }
                        } else {
                            groupsChat.setStatus(2);
                        }
                        // Every failure path of this retry ends here: the chat is stored with
                        // status 2 and broadcast with what 1048580, and it is not queued again.
                        sendResultAndUpdateDB(groupsChat, 1048580);
                    } else {
                        synchronized (retryLock) {
                            try {
                                // The queue is checked again while holding retryLock, so a message
                                // queued and notified after getRetryMessage returned null does not
                                // leave the worker waiting with work pending.
                                if (mQueueManager.isMessageRetryQueueNull()) {
                                    retryLock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                new Thread(mRetryQueueTask).start();
                            }
                        }
                    }
                } else {
                    // Trace with RETRYCOUNT 3: passes one and two sleep 1000 ms, pass three resets
                    // count to 0 and fails one retry message, so during a long outage about one
                    // queued retry is failed every two seconds.
                    count++;
                    if (count < RETRYCOUNT) {
                        try {
                            Thread.sleep(THREAD_SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        count = 0;
                        // With no network the message is failed without any send attempt.
                        groupsChat = mQueueManager.getRetryMessage();
                        if (groupsChat != null) {
                            groupsChat.setStatus(2);
                            sendResultAndUpdateDB(groupsChat, 1048580);
                        } else {
                            synchronized (retryLock) {
                                try {
                                    if (mQueueManager.isMessageRetryQueueNull()) {
                                        retryLock.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    new Thread(mRetryQueueTask).start();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "---- on onDestroy -----");
        // mRetryQueueTask is non-null only if initService ran, so this check also guards the other
        // tasks and the locks.
        if (mRetryQueueTask != null) {
            mRetryQueueTask.stop();
            mSendMessageQueueTask.stop();
            mSendFileQueueTask.stop();
            mSendRetryFileQueueTask.stop();
            // Each notify wakes a worker blocked in wait so it rereads its stopped flag and leaves
            // its loop; a worker busy with a network call exits only after that call returns.
            synchronized (lock) {
                lock.notify();
            }
            synchronized (retryLock) {
                retryLock.notify();
            }
            synchronized (fileLock) {
                fileLock.notify();
            }
            synchronized (fileRetryLock) {
                fileRetryLock.notify();
            }
        }
        // Ends the progress refresher's loop within one 400 ms sleep.
        isStartRefrsh = false;
    }

    /**
     * First-attempt worker for text messages.
     */
    class SendMessageQueueTask implements Runnable {

        private AtomicBoolean isRunning = new AtomicBoolean(true);

        public void stop() {
            isRunning.set(false);
        }

        @Override
        public void run() {
            sendGroupsChatMessage();
        }

        private void sendGroupsChatMessage() {
            while (isRunning.get()) {
                // removeFirst is called only after the outcome of this chat is handled.
                GroupsChat groupsChat = mQueueManager.getMessage();
                if (groupsChat != null) {
                    TreeMap<String, String> params = new TreeMap<String, String>();
                    String result = sendTextMessage(params, groupsChat);
                    if (!TextUtils.isEmpty(result)) {
                        Gson mGson = new Gson();
                        SendMessageHandler mSendMessageHandler = mGson.fromJson(result, SendMessageHandler.class);
                        // A success is inserted and broadcast directly rather than through
                        // sendResultAndUpdateDB, so it does not take the service lock.
                        if (mSendMessageHandler != null && mSendMessageHandler.code.equalsIgnoreCase("e0000")) {
                            if (mSendMessageHandler.data != null) {
                                groupsChat.setStatus(0);
                                mGroupsChatDbUtils.insertGroupsChat(groupsChat);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("groupschat", groupsChat);
                                AppContext.getInstance().sendBroadcast("send_message_success", 1048579, mBundle);
                            } else {
                                // A response without data, a non-success code and an empty
                                // response all take the same path, handing the chat to the retry
                                // queue and waking its worker; the first attempt never marks a
                                // chat failed.
                                mQueueManager.putRetryMessageQueue(groupsChat);
                                synchronized (retryLock) {
                                    retryLock.notify();
                                }
                            }
                        } else {
                            mQueueManager.putRetryMessageQueue(groupsChat);
                            synchronized (retryLock) {
                                retryLock.notify();
                            }
                        }
                    } else {
                        mQueueManager.putRetryMessageQueue(groupsChat);
                        synchronized (retryLock) {
                            retryLock.notify();
                        }
                    }
                    // The head is removed whether the message was stored or handed to the retry
                    // queue.
                    mQueueManager.removeFirst();
                } else {
                    try {
                        synchronized (lock) {
                            if (mQueueManager.isMessageQueueNull()) {
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        new Thread(mSendMessageQueueTask).start();
                    }
                }
            }
        }

    }

    /**
     * Second-attempt worker for uploads; every outcome removes the chat from toUploadFileChat, so
     * the progress broadcast stops including it.
     */
    class SendRetryFileQueueTask implements Runnable {

        private AtomicBoolean isRunning = new AtomicBoolean(true);

        public void stop() {
            isRunning.set(false);
        }

        @Override
        public void run() {
            sendGroupsChatMessage();
        }

        private void sendGroupsChatMessage() {
            while (isRunning.get()) {
                GroupsChat groupsFileChat = mQueueManager.getRetryFile();
                if (groupsFileChat != null) {
                    TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("cgroup_id", "" + groupsFileChat.getCg_id());
                    // Unlike the first upload, the retry passes a connection_timeout of 30000.
                    params.put("connection_timeout", "30000");
                    // A new progress listener writes into the same chat object that the refresh
                    // thread broadcasts through toUploadFileChat.
                    String result = AppContext.getInstance().mNetManager.uploadChatMedia("chat_groups/chats", params, new GroupsChatUpdateFileListener(groupsFileChat),
                            groupsFileChat);
                    if (!TextUtils.isEmpty(result)) {
                        Gson mGson = new Gson();
                        SendMessageHandler mSendMessageHandler = mGson.fromJson(result, SendMessageHandler.class);
                        if (mSendMessageHandler != null && mSendMessageHandler.code.equalsIgnoreCase("e0000")) {
                            if (mSendMessageHandler.data != null) {
                                groupsFileChat.setStatus(0);
                                // The server's image url and thumb url replace the chat's own
                                // values before it is stored and broadcast.
                                groupsFileChat.image.setUrl(mSendMessageHandler.data.image.getUrl());
                                groupsFileChat.image.setThumb_url(mSendMessageHandler.data.image.getThumb_url());
                                mGroupsChatDbUtils.insertGroupsChat(groupsFileChat);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("groupschat", groupsFileChat);
                                AppContext.getInstance().sendBroadcast("send_message_success", 1048579, mBundle);
                                toUploadFileChat.remove(groupsFileChat.getId());
                                // Skips the failure handling below.
                                continue;
                            }
                            // Reached when the code is e0000 but data is null.
                            groupsFileChat.setStatus(2);
                        } else {
                            groupsFileChat.setStatus(2);
                        }
                    } else {
                        groupsFileChat.setStatus(2);
                    }
                    // Failure order: remove from the upload table, broadcast 1048580, then store
                    // with status 2; the chat is not queued again.
                    toUploadFileChat.remove(groupsFileChat.getId());
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("groupschat", groupsFileChat);
                    AppContext.getInstance().sendBroadcast("send_message_success", 1048580, mBundle);
                    mGroupsChatDbUtils.insertGroupsChat(groupsFileChat);
                } else {
                    try {
                        synchronized (fileRetryLock) {
                            if (mQueueManager.isFileRetryQueueNull()) {
                                fileRetryLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        new Thread(mSendRetryFileQueueTask).start();
                    }
                }
            }
        }
    }

    /**
     * First-attempt upload worker.
     */
    class SendFileQueueTask implements Runnable {

        private AtomicBoolean isRunning = new AtomicBoolean(true);

        public void stop() {
            isRunning.set(false);
        }

        @Override
        public void run() {
            sendGroupsChatMessage();
        }

        private void sendGroupsChatMessage() {
            while (isRunning.get()) {
                GroupsChat groupsFileChat = mQueueManager.getFileMessage();
                if (groupsFileChat != null) {
                    TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("cgroup_id", "" + groupsFileChat.getCg_id());
                    // Added before the upload starts so the refresh thread can broadcast progress
                    // during the transfer; on failure the entry stays until the retry worker
                    // finishes with it.
                    toUploadFileChat.put(groupsFileChat.getId(), groupsFileChat);
                    String result = AppContext.getInstance().mNetManager.uploadChatMedia("chat_groups/chats", params, new GroupsChatUpdateFileListener(groupsFileChat),
                            groupsFileChat);
                    if (!TextUtils.isEmpty(result)) {
                        Gson mGson = new Gson();
                        SendMessageHandler mSendMessageHandler = mGson.fromJson(result, SendMessageHandler.class);
                        if (mSendMessageHandler != null && mSendMessageHandler.code.equalsIgnoreCase("e0000")) {
                            if (mSendMessageHandler.data != null) {
                                groupsFileChat.setStatus(0);
                                groupsFileChat.image.setUrl(mSendMessageHandler.data.image.getUrl());
                                groupsFileChat.image.setThumb_url(mSendMessageHandler.data.image.getThumb_url());
                                mGroupsChatDbUtils.insertGroupsChat(groupsFileChat);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("groupschat", groupsFileChat);
                                AppContext.getInstance().sendBroadcast("send_message_success", 1048579, mBundle);
                                toUploadFileChat.remove(groupsFileChat.getId());
                            } else {
                                // Every failure path moves the chat to the file retry queue and
                                // wakes that worker; status is left unchanged here.
                                mQueueManager.putRetryFileQueue(groupsFileChat);
                                synchronized (fileRetryLock) {
                                    fileRetryLock.notify();
                                }
                            }
                        } else {
                            mQueueManager.putRetryFileQueue(groupsFileChat);
                            synchronized (fileRetryLock) {
                                fileRetryLock.notify();
                            }
                        }
                    } else {
                        mQueueManager.putRetryFileQueue(groupsFileChat);
                        synchronized (fileRetryLock) {
                            fileRetryLock.notify();
                        }
                    }
                    // Runs after the outcome is handled, on success and failure alike.
                    mQueueManager.removeFirstFile();
                } else {
                    try {
                        synchronized (fileLock) {
                            if (mQueueManager.isFileQueueNull()) {
                                fileLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        new Thread(mSendFileQueueTask).start();
                    }
                }
            }
        }

    }

    /**
     * Receives byte counts from ProgressMultipartEntity during an upload and stores a percentage
     * in the chat's progress field.
     */
    class GroupsChatUpdateFileListener implements ProgressMultipartEntity.ProgressListener {
        GroupsChat mChat = null;

        public GroupsChatUpdateFileListener(GroupsChat groupsFileChat) {
            mChat = groupsFileChat;
        }

        @Override
        public void transferred(long num) {
            if (mChat.getType().intValue() == 1) {
                // Only type 1 chats are updated. The value is scaled to 99.5 and truncated, so a
                // finished transfer reads 99, not 100: with filelength 2000, num 1000 gives 0.5 *
                // 99.5 = 49.75, stored as 49, and num 2000 gives 99.5, stored as 99.
                mChat.progress.set((int) ((num * 1.0) / mChat.image.filelength.longValue() * 99.5));
            }
        }
    }

    /**
     * One-shot task started from initService so the database work runs off the main thread.
     */
    class ReviseDbTask implements Runnable {
        @Override
        public void run() {
            reviseDbData();
        }
    }

    /**
     * Called for the switch_classes action; it replaces the database helper that all workers use
     * and ignores action, what and bundle.
     */
    @Override
    public void onReceive(String action, int what, Bundle bundle) {
        mGroupsChatDbUtils = new GroupsChatDbUtils();
    }

    /**
     * Broadcasts the whole toUploadFileChat table every 400 ms while it has entries, so listeners
     * see the progress values that the upload listeners write into each chat.
     */
    class RefreshFileChatRunner implements Runnable {

        @Override
        public void run() {
            while (isStartRefrsh) {
                // Nothing is sent while no upload is tracked, but the loop keeps polling until
                // isStartRefrsh is cleared.
                if (toUploadFileChat.size() > 0) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("refresh_filechat_list", toUploadFileChat);
                    AppContext.getInstance().getBroadcast().sendBroadcast("update_filechat_uploadpercent", 1048581, mBundle);
                }
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
