/*
 * Builds and posts status-bar notifications through one NotificationManager: a progress
 * notification for downloads, and auto-cancelling notifications for album, notice and chat pushes.
 * The download calls need prepareNotifaction first, because updateDownloadProgress and
 * updateDownloadComplete reuse mBuilder without creating it. Each push kind keeps its own builder,
 * made on the first call and only partly updated on later calls, so settings made once (icons,
 * sound) carry over. pushChat and pushChatMessage share the chat builder. Group chat messages are
 * posted under the group's cg_id rather than a fixed id, so each group has its own notification
 * slot.
 */
package com.lannerio.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.ui.GroupsChatActivity;
import com.lannerio.android.ui.MainTabsActivity;

import java.io.File;

public class NotificationUtils {

    /**
     * Intent extra key that tells MainTabsActivity which push kind opened it; its value is one of
     * the NOTIFICATION_PUSH* constants below.
     */
    public static final String NOTIFY_FLAG = "notify_flag";
    /**
     * Notification id shared by every download update, so each progress step replaces the previous
     * one in place.
     */
    public static final int NOTIFICATIONID = 0x00;
    /**
     * The push constants serve three roles at once: notification id, PendingIntent request code
     * and NOTIFY_FLAG value.
     */
    public static final int NOTIFICATION_PUSHALBUM = 0x01;
    public static final int NOTIFICATION_PUSHNOTICE = 0x02;
    public static final int NOTIFICATION_PUSHCHAT = 0x03;

    Context mContext;
    NotificationCompat.Builder mBuilder;
    /**
     * The push builders stay null until the first push of their kind and are then reused for the
     * life of this object.
     */
    NotificationCompat.Builder mPushAlbumNotifyBuilder;
    NotificationCompat.Builder mPushNoticeNotifyBuilder;
    NotificationCompat.Builder mPushChatNotifyBuilder;
    /**
     * Decoded once here; the push methods decode it again if it is still null when they first
     * build a builder.
     */
    Bitmap mLargeIcon;
    private NotificationManager mNotificationManager;

    public NotificationUtils(Context context) {
        mContext = context;
        // The manager used for every post and cancel in this class.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
    }

    /**
     * 准备通知
     */
    public void prepareNotifaction(String title, String content, int icon) {
        // A fresh builder on each call, so any progress, intent or icon left by an earlier
        // download is dropped.
        mBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        // An icon of 0 or less leaves the small icon unset.
        if (icon > 0) {
            mBuilder.setSmallIcon(icon);
        }
    }

    /**
     * 更新下载进度
     *
     * @param total 进度最大值
     * @param cur   当前进度
     */
    public void updateDownloadProgress(int total, int cur) {
        // A determinate bar; for example, total 200 and cur 50 shows a quarter filled. Calling
        // this before prepareNotifaction hits a null mBuilder.
        mBuilder.setProgress(total, cur, false);
        mNotificationManager.notify(NOTIFICATIONID, mBuilder.build());
    }

    public void updateDownloadComplete(String title, String content, String filepath) {
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        // Passing max 0 and progress 0 removes the bar from the finished notification.
        mBuilder.setProgress(0, 0, false);
        Intent installintent = new Intent("android.intent.action.VIEW");
        // A VIEW intent with the package-archive MIME type. Tapping the notification hands the
        // file at filepath to whatever app handles installs.
        installintent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
        // Request code 0 and no flags. The intent is attached to the same NOTIFICATIONID
        // notification that showed the progress.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getInstance().getContext(), 0, installintent, 0);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATIONID, mBuilder.build());
    }

    /** 清除相关推送消息*/
    public void clearNotify(){
        // Removes every notification this app posted, including download progress and per-group
        // chat notifications, not only pushes.
        mNotificationManager.cancelAll();
    }

    /**
     * 推送相册
     */
    public void pushAlbum(String title, String text) {
        // The first call configures the builder fully. Later calls replace only the intent, the
        // title and (when given) the text.
        if (mPushAlbumNotifyBuilder == null) {
            if (mLargeIcon == null) {
                mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            }
            mPushAlbumNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
            mPushAlbumNotifyBuilder.setAutoCancel(true);
            mPushAlbumNotifyBuilder.setTicker("\u6709\u65b0\u76f8\u518c...");
            mPushAlbumNotifyBuilder.setContentTitle(title);
            // Empty or null text leaves the content text unchanged, so on a later call the text
            // from an earlier push stays visible.
            if (!TextUtils.isEmpty(text))
                mPushAlbumNotifyBuilder.setContentText(text);
            mPushAlbumNotifyBuilder.setSmallIcon(R.drawable.icon);
            mPushAlbumNotifyBuilder.setLargeIcon(mLargeIcon);
            mPushAlbumNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);

            Intent intent = new Intent(mContext, MainTabsActivity.class);
            intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHALBUM);
            // FLAG_ONE_SHOT lets this PendingIntent fire only once, so a new one is made on every
            // call. The album request code keeps it apart from the notice and chat intents.
            PendingIntent pd = PendingIntent.getActivity(AppContext.getInstance().getContext(), NOTIFICATION_PUSHALBUM, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            mPushAlbumNotifyBuilder.setContentIntent(pd);
        } else {

            Intent intent = new Intent(mContext, MainTabsActivity.class);
            intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHALBUM);
            PendingIntent pd = PendingIntent.getActivity(AppContext.getInstance().getContext(), NOTIFICATION_PUSHALBUM, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            mPushAlbumNotifyBuilder.setContentIntent(pd);
            mPushAlbumNotifyBuilder.setContentTitle(title);
            if (!TextUtils.isEmpty(text))
                mPushAlbumNotifyBuilder.setContentText(text);
        }
        // Removes the existing album notification before posting the rebuilt one under the same
        // id.
        mNotificationManager.cancel(NOTIFICATION_PUSHALBUM);
        mNotificationManager.notify(NOTIFICATION_PUSHALBUM, mPushAlbumNotifyBuilder.build());
    }

    /**
     * 推送通知
     */
    public void pushNotice(String title, String text) {
        // Same pattern as pushAlbum: build once, then only refresh the intent, title and text.
        if (mPushNoticeNotifyBuilder == null) {
            if (mLargeIcon == null) {
                mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            }
            mPushNoticeNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
            mPushNoticeNotifyBuilder.setAutoCancel(true);
            mPushNoticeNotifyBuilder.setContentTitle(title);
            // Empty text keeps any content text already on the builder.
            if (!TextUtils.isEmpty(text))
                mPushNoticeNotifyBuilder.setContentText(text);
            mPushNoticeNotifyBuilder.setTicker("\u65b0\u901a\u77e5...");
            mPushNoticeNotifyBuilder.setSmallIcon(R.drawable.icon);
            mPushNoticeNotifyBuilder.setLargeIcon(mLargeIcon);
            mPushNoticeNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);

            Intent intent = new Intent(mContext, MainTabsActivity.class);
            intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHNOTICE);
            // Its own request code plus FLAG_ONE_SHOT, so the notice intent does not overwrite the
            // album or chat intents.
            PendingIntent pd = PendingIntent.getActivity(AppContext.getInstance().getContext(), NOTIFICATION_PUSHNOTICE, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            mPushNoticeNotifyBuilder.setContentIntent(pd);
        } else {

            Intent intent = new Intent(mContext, MainTabsActivity.class);
            intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHNOTICE);
            PendingIntent pd = PendingIntent.getActivity(AppContext.getInstance().getContext(), NOTIFICATION_PUSHNOTICE, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            mPushNoticeNotifyBuilder.setContentIntent(pd);
            mPushNoticeNotifyBuilder.setContentTitle(title);
            if (!TextUtils.isEmpty(text))
                mPushNoticeNotifyBuilder.setContentText(text);
        }
        // Cancel then notify under NOTIFICATION_PUSHNOTICE, so only one notice notification exists
        // at a time.
        mNotificationManager.cancel(NOTIFICATION_PUSHNOTICE);
        mNotificationManager.notify(NOTIFICATION_PUSHNOTICE, mPushNoticeNotifyBuilder.build());
    }

    /**
     * 推送聊天消息
     */
    public void pushChat(String title, String text) {
        // Shares mPushChatNotifyBuilder with pushChatMessage. A time set there stays on the
        // builder here.
        if (mPushChatNotifyBuilder == null) {
            // The large icon is shared by all the push builders, so whichever push decodes it
            // first supplies it to the others.
            if (mLargeIcon == null) {
                mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            }
            mPushChatNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
            mPushChatNotifyBuilder.setAutoCancel(true);
            mPushChatNotifyBuilder.setContentTitle(title);
            if (!TextUtils.isEmpty(text))
                mPushChatNotifyBuilder.setContentText(text);
            mPushChatNotifyBuilder.setTicker("\u65b0\u6d88\u606f...");
            mPushChatNotifyBuilder.setSmallIcon(R.drawable.icon);
            mPushChatNotifyBuilder.setLargeIcon(mLargeIcon);
            mPushChatNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
        } else {

            mPushChatNotifyBuilder.setContentTitle(title);
            if (!TextUtils.isEmpty(text))
                mPushChatNotifyBuilder.setContentText(text);
        }
        // Set after the branch because pushChatMessage may have set the shared builder's ticker to
        // a group title; this restores the fixed chat ticker.
        mPushChatNotifyBuilder.setTicker("\u65b0\u6d88\u606f...");
        // Built on every call, not only on first creation, so it replaces the GroupsChatActivity
        // intent that pushChatMessage may have left on the shared builder.
        Intent intent = new Intent(mContext, MainTabsActivity.class);
        intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHCHAT);
        PendingIntent pd = PendingIntent.getActivity(AppContext.getInstance().getContext(), NOTIFICATION_PUSHCHAT, intent,
                PendingIntent.FLAG_ONE_SHOT);
        mPushChatNotifyBuilder.setContentIntent(pd);
        mNotificationManager.cancel(NOTIFICATION_PUSHCHAT);
        // Posted under NOTIFICATION_PUSHCHAT, which is separate from the cg_id slots used by
        // pushChatMessage.
        mNotificationManager.notify(NOTIFICATION_PUSHCHAT, mPushChatNotifyBuilder.build());
    }

    /**
     * 推送群组聊天消息通知
     */
    public void pushChatMessage(GroupsChat mGroupsChat, String title, int count) {
        // Defaults to pushing. Only p2p 1 with the single-chat switch off, or p2p 0 with the group
        // switch off, suppresses it; for example, p2p 1 with that switch off posts nothing.
        boolean isPush = true;
        if (mGroupsChat.p2p == 1 && !AppContext.getInstance().mSettingManager.getGroupPushSingleSwitchState()) { //单聊推送
            isPush = false;
        } else if (mGroupsChat.p2p == 0 && !AppContext.getInstance().mSettingManager.getGroupPushSwitchState()) { //群组
            isPush = false;
        }

        if(isPush){
            if (mPushChatNotifyBuilder == null) {
                if (mLargeIcon == null) {
                    mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                }
                mPushChatNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
                mPushChatNotifyBuilder.setAutoCancel(true);
                mPushChatNotifyBuilder.setContentTitle(title);
                // Type 1 shows a fixed placeholder string instead of the message text. Any other
                // type shows getText().
                if (mGroupsChat.getType() == 1)
                    mPushChatNotifyBuilder.setContentText("[\u56fe\u7247]");
                else
                    mPushChatNotifyBuilder.setContentText(mGroupsChat.getText());
                mPushChatNotifyBuilder.setTicker(title);
                mPushChatNotifyBuilder.setSmallIcon(R.drawable.icon);
                mPushChatNotifyBuilder.setLargeIcon(mLargeIcon);
                mPushChatNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
                // Stamped with the current time, so the notification shows when this message
                // arrived rather than when the builder was created.
                mPushChatNotifyBuilder.setWhen(System.currentTimeMillis());

                Intent intent = new Intent(mContext, GroupsChatActivity.class);
                // The extras GroupsChatActivity is opened with. intValue() on a null cg_id or
                // class_id throws NullPointerException.
                intent.putExtra("group_id", mGroupsChat.getCg_id().intValue());
                intent.putExtra("group_name", title);
                intent.putExtra("group_class_id", mGroupsChat.getClass_id().intValue());
                intent.putExtra("group_p2p", mGroupsChat.getP2p());
                // If GroupsChatActivity is already in the task, the activities above it are
                // cleared instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is the group's cg_id and the flag is FLAG_UPDATE_CURRENT. Each
                // group gets its own PendingIntent, and a newer message for the same group
                // refreshes that intent's extras.
                PendingIntent pd = PendingIntent.getActivity(AppContext.getInstance().getContext(), mGroupsChat.getCg_id(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mPushChatNotifyBuilder.setContentIntent(pd);
            } else {
                Intent intent = new Intent(mContext, GroupsChatActivity.class);
                intent.putExtra("group_id", mGroupsChat.getCg_id().intValue());
                intent.putExtra("group_name", title);
                intent.putExtra("group_class_id", mGroupsChat.getClass_id().intValue());
                intent.putExtra("group_p2p", mGroupsChat.getP2p());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pd = PendingIntent.getActivity(AppContext.getInstance().getContext(), mGroupsChat.getCg_id(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mPushChatNotifyBuilder.setContentIntent(pd);
                mPushChatNotifyBuilder.setContentTitle(title);
                mPushChatNotifyBuilder.setTicker(title);
                mPushChatNotifyBuilder.setWhen(System.currentTimeMillis());
                if (mGroupsChat.getType() == 1)
                    mPushChatNotifyBuilder.setContentText("[\u56fe\u7247]");
                else
                    mPushChatNotifyBuilder.setContentText(mGroupsChat.getText());
            }
            // Uses cg_id as the notification id. For example, messages from groups 12 and 15 show
            // two notifications, and a second message from 12 replaces the first.
            mNotificationManager.cancel(mGroupsChat.getCg_id());
            mNotificationManager.notify(mGroupsChat.getCg_id(), mPushChatNotifyBuilder.build());
        }
    }

    public void cancelNotification(int index) {
        // The index can be NOTIFICATIONID, one of the push constants, or a group's cg_id used by
        // pushChatMessage.
        mNotificationManager.cancel(index);
    }

    public void cancelAllNotification() {
        mNotificationManager.cancelAll();
    }
}
