/*
 * Shares a SharedInfo as a link to QQ, Qzone, a WX chat session or the WX timeline. The
 * constructor sets up both SDK handles, which every share call then uses. The QQ and Qzone calls
 * pack the share fields into a Bundle and pass it to Tencent on a new thread, together with the
 * listener given through setIUiListener. The WX calls build a webpage message with a thumbnail on
 * a new thread and broadcast when sendReq fails. getMsgDescription supplies the summary text for
 * all four targets.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.SharedInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class SocialSharedUtil {

    /**
     * Only TYPE_WEIXIN and TYPE_FRENDS are checked by isAppInstalled; the other types always
     * report false there.
     */
    public static final int TYPE_QQ = 0x01;
    public static final int TYPE_QZONE = 0x02;
    public static final int TYPE_WEIXIN = 0x03;
    public static final int TYPE_FRENDS = 0x04;

    private Tencent tencent;
    private Activity mContext;

    public SocialSharedUtil(Activity context) {
        this.mContext = context;
        // The WX API is created and registered before any send. handlerWxResult and the share
        // methods all rely on this api field.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    /**
     * Read when a QQ or Qzone worker thread runs, so it must be set before sharing; otherwise null
     * is passed to Tencent.
     */
    private IUiListener mListener;

    public void setIUiListener(IUiListener listener){
        this.mListener = listener;
    }

    public void shareToQzone(final SharedInfo mSocialShared) {

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mSocialShared.title);
        params.putString("summary", getMsgDescription(mSocialShared));
        params.putString("targetUrl", mSocialShared.contentUrl);
        // Qzone takes image URLs as a list, so the single preview URL is wrapped in a one-element
        // list; shareToQQ passes it as a plain string.
        final ArrayList<String> imgUrls = new ArrayList<String>();
        imgUrls.add(mSocialShared.previewImgUrl);
        params.putStringArrayList("imageUrl", imgUrls);

        doShareToQzone(params);
    }

    public void shareToQQ(SharedInfo mSocialShared) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mSocialShared.title);
        params.putString("summary", getMsgDescription(mSocialShared));
        params.putString("targetUrl", mSocialShared.contentUrl);
        params.putString("imageUrl", mSocialShared.previewImgUrl);
        params.putInt("cflag", 2);

        doShareToQQ(params);
    }

    private IWXAPI api;

    public void sharedToFrends(final SharedInfo mSocialShared) {

        // Runs on a new thread so that loading the thumbnail from previewImgUrl does not block the
        // caller.
        new Thread() {
            public void run() {

                WXWebpageObject webObj = new WXWebpageObject();
                webObj.webpageUrl = mSocialShared.contentUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webObj;
                msg.description = getMsgDescription(mSocialShared);
                msg.title = mSocialShared.title;

                // If the thumbnail step throws, the exception is only printed and the message is
                // still sent, without thumbData.
                try {
                    Bitmap thumbBmp = ImageUtils.getThumbBitmap(mSocialShared.previewImgUrl);
                    // A null thumbnail falls back to the launcher icon, so the message normally
                    // carries an image.
                    if(thumbBmp == null){
                        thumbBmp = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_launcher);
                    }
                    msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id, so two shares in
                // the same millisecond would share an id.
                req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
                req.message = msg;
                // The timeline scene; sharedToWxSession differs only in using WXSceneSession.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                // 调用api接口发送数据到微信
                boolean result = api.sendReq(req);
                // A false return is reported app-wide as a "shared_weixin_false" broadcast. A
                // later response comes back through handlerWxResult.
                if (!result){
                    AppContext.getInstance().sendBroadcast("shared_weixin_false", 1048581);
                }
            }
        }.start();

    }

    public void sharedToWxSession(final SharedInfo mSocialShared) {

        new Thread() {
            public void run() {

                WXWebpageObject webObj = new WXWebpageObject();
                webObj.webpageUrl = mSocialShared.contentUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webObj;
                msg.description = getMsgDescription(mSocialShared);
                msg.title = mSocialShared.title;

                try {
                    Bitmap thumbBmp = ImageUtils.getThumbBitmap(mSocialShared.previewImgUrl);
                    if(thumbBmp == null){
                        thumbBmp = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_launcher);
                    }
                    msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
                req.message = msg;
                // The chat session scene; all other steps match sharedToFrends.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // 调用api接口发送数据到微信
                boolean result = api.sendReq(req);
                if (!result){
                    AppContext.getInstance().sendBroadcast("shared_weixin_false", 1048581);
                }
            }
        }.start();
    }

    /**
     * Returns false for TYPE_QQ, TYPE_QZONE and any unknown type, because only the WX app is
     * checked.
     */
    public boolean isAppInstalled(int type) {
        boolean isExsit = false;
        switch (type) {
            case TYPE_WEIXIN:
            case TYPE_FRENDS:
                isExsit = api.isWXAppInstalled();
                break;
            default:
                break;
        }

        return isExsit;
    }

    /**
     * 在子线程中启动QQ分享
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // mContext is the Activity given to the constructor; Tencent reports the outcome
                // to mListener.
                tencent.shareToQQ(mContext, params, mListener);
            }
        }).start();
    }

    /**
     * 在子线程中启动Qzone分享
     */
    private void doShareToQzone(final Bundle params) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQzone(mContext, params, mListener);
            }
        }).start();
    }

    public void handlerWxResult(Intent intent, IWXAPIEventHandler listener) {
        // Hands the Intent received from WX to the api, which calls the given handler with the
        // response to an earlier sendReq.
        api.handleIntent(intent, listener);
    }

    private String getMsgDescription(SharedInfo info) {
        // An empty summary is replaced by a default sentence built from a type word: sharedType 1
        // uses the album string, and any other value uses the video string.
        if (TextUtils.isEmpty(info.summary)) {
            String shareType;
            if (info.sharedType == 1)
                shareType = mContext.getString(R.string.share_type_album);
            else
                shareType = mContext.getString(R.string.share_type_video);
            return mContext.getString(R.string.share_default_sumary, shareType);
        } else
            return info.summary;
    }
}
