/*
 * A title-less dialog offering four share targets for an album. Tapping a target records its site
 * name and action code, starts GetSharedIdTask and dismisses the dialog. The task asks the server
 * for a share id in the background and, when the response code is e0000, builds a SharedInfo and
 * sends it in an app broadcast. setAlbumData must be called before a target is tapped, since the
 * task reads album on both threads; isAlbumWall picks the broadcast name.
 */
package com.lannerio.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.SharedInfo;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.net.handler.SharedInfoHandler;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class SharedOptionDialog extends Dialog implements View.OnClickListener {

    private TextView mSharedQzone;
    private TextView mSharedQQ;
    private TextView mSharedFrends;
    private TextView mSharedWX;

    private Button mDismissBtn;

    /**
     * Set by onClick before each task starts and read by the task as the site parameter.
     */
    private String site = "";

    /**
     * Action code sent with the broadcast; stays -1 until a target is tapped.
     */
    private int requestAction = -1;

    /**
     * Site values sent to the server, one per share target.
     */
    public static final String WEIXIN = "wechat_contact";
    public static final String FRENDS = "wechat_friends";
    public static final String QQ = "qq";
    public static final String QZONE = "qzone";

    private Album album;

    /**
     * Defaults to false, which selects the shared_album broadcast.
     */
    private boolean isAlbumWall = false;

    private Context mContext;

    public SharedOptionDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public SharedOptionDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * 给分享提供专辑数据
     * 
     * @param album 专辑数据
     */
    public void setAlbumData(Album album) {
        this.album = album;
    }

    /**
     * 是否给起点专辑墙页面使用
     * 
     * @param isAlbumWall true : 给起点专辑墙，false 给普通 album
     */
    public void isAlbumWall(boolean isAlbumWall) {
        this.isAlbumWall = isAlbumWall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shared_options);
        findView();
    }

    private void findView() {
        mSharedQQ = (TextView) findViewById(R.id.tv_shared_QQ);
        mSharedQzone = (TextView) findViewById(R.id.tv_shared_qzone);
        mSharedFrends = (TextView) findViewById(R.id.tv_shared_frends);
        mSharedWX = (TextView) findViewById(R.id.tv_shared_weixin);

        mDismissBtn = (Button) findViewById(R.id.dismiss);

        mSharedQQ.setOnClickListener(this);
        mSharedQzone.setOnClickListener(this);
        mSharedFrends.setOnClickListener(this);
        mSharedWX.setOnClickListener(this);

        mDismissBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each target sets the site and action code before starting the task so the background
        // request reads the matching values.
        if (v.getId() == R.id.tv_shared_QQ) {
            site = SharedOptionDialog.QQ;
            requestAction = 1048582;
            new GetSharedIdTask().execute();

        } else if (v.getId() == R.id.tv_shared_qzone) {
            site = SharedOptionDialog.QZONE;
            requestAction = 1048583;
            new GetSharedIdTask().execute();

        } else if (v.getId() == R.id.tv_shared_frends) {
            site = SharedOptionDialog.FRENDS;
            requestAction = 1048585;
            new GetSharedIdTask().execute();

        } else if (v.getId() == R.id.tv_shared_weixin) {
            site = SharedOptionDialog.WEIXIN;
            requestAction = 1048584;
            new GetSharedIdTask().execute();

        } else if (v.getId() == R.id.dismiss) {
            dismiss();
        }
        // Runs for every click, so the dialog closes as soon as a request starts; the task keeps
        // running and reports through toasts and broadcasts using mContext.
        this.dismiss();
    }

    /**
     * 专辑 默认分享链接
     * 
     * @param shareId 分享 Id
     */
    public String getContentUrlBySharedId(String shareId) {
        // Appends the share id, unescaped, as the shareid query parameter of a fixed album share
        // URL.
        return "http://www.share-site.example/shares/album?shareid=" + shareId;
    }

    class GetSharedIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // TreeMap keeps the query parameters in key order: album_id, site, so_timeout.
            TreeMap<String, String> map = new TreeMap<String, String>();
            map.put("album_id", "" + album.getG_album_id());
            map.put("site", site);
            map.put("so_timeout", "5000");
            // Runs off the main thread; a null or empty result counts as failure in onPostExecute.
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("share/album", map);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showLongToast(mContext, R.string.tips_shared_error);
            } else {
                SharedInfoHandler handler;
                try {
                    // A body that is not valid JSON for SharedInfoHandler shows the same error
                    // toast as an empty one; a parsed response whose code is not e0000, compared
                    // ignoring case, is dropped without a message.
                    handler = new Gson()
                            .fromJson(result, SharedInfoHandler.class);
                } catch (JsonParseException e) {
                    ToastUtils.showLongToast(mContext, R.string.tips_shared_error);
                    return;
                }
                if (handler != null
                        && "e0000".equalsIgnoreCase(handler.code)) {

                    Bundle bundle = new Bundle();

                    SharedInfo mInfo = handler.data;
                    // Photo albums get type 1 and the first item's url as preview; any other type
                    // gets 2 and the first item's cover url, so album.data must hold at least one
                    // item.
                    if (album.getType().equals("photo_album")) {
                        mInfo.sharedType = 1;
                        mInfo.previewImgUrl = album.data.get(0).getUrl();
                    } else {
                        mInfo.sharedType = 2;
                        mInfo.previewImgUrl = album.data.get(0).getCover_url();
                    }

                    // The shared link is built locally from the share id the server returned.
                    mInfo.contentUrl = getContentUrlBySharedId(mInfo.share_id);
                    mInfo.title = album.getTitle();
                    mInfo.summary = album.getText();
                    bundle.putSerializable("shared_info", mInfo);

                    // Both branches send the same bundle, keyed shared_info, with the tapped
                    // target's action code; only the broadcast name differs.
                    if (isAlbumWall) {
                        AppContext.getInstance().sendBroadcast("shared_album_wall", requestAction, bundle);
                    } else {
                        AppContext.getInstance().sendBroadcast(
                                "shared_album", requestAction, bundle);
                    }
                }
            }
        }
    }
}
