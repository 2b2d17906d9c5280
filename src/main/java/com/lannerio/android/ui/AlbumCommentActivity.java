/*
 * Shows the comment thread of one album photo or video and lets the user post a new comment.
 * initData reads the Media, a type string and the album title and description from the launching
 * Intent, fills the header, creates the adapter and requests the first page with discussion id -1.
 * Pulling up later requests another page keyed to the last row's discussion id. Results arrive as
 * "album_discuss" broadcasts; onReceive routes them to handleResult, which tells a page (1048582)
 * from a post result (1048583) by the same codes passed to the network manager.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.net.handler.CommentHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.AlbumCommentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.StringUtils;
import com.lannerio.android.utils.ToastUtils;

import java.util.List;
import java.util.TreeMap;

public class AlbumCommentActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, ImageLoader.ImageLoaderProvider {
    private TextView title;
    private ImageButton back;
    private PullToRefreshListView lv_content;
    private EditText mMessageEditText;
    private Button mBtnSend;
    private AlbumCommentAdapter mAdapter;
    private ImageView mCommentPhoto;
    private TextView albumTitle;
    private TextView albumDescribe;
    private ImageLoader mImageLoader;
    private ProgressDialog dialog;
    private int message_id;
    private ImageView mPlayicon;
    private String type;
    private Media media;
    private String mAlbumTitle;
    private String mAlbumDescribe;
    private AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();
    /**
     * Created at the end of initData, after the first GET has been sent; handleResult calls it on
     * every successful result.
     */
    private MediaDbUtils mMediaDbUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_comment;
    }

    @Override
    protected void findViewById() {
        View title_bar = findViewById(R.id.title_bar);
        title = (TextView) title_bar.findViewById(R.id.title_name);
        back = (ImageButton) title_bar.findViewById(R.id.back);
        lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
        mMessageEditText = (EditText) findViewById(R.id.et_sendmessage);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mCommentPhoto = (ImageView) findViewById(R.id.comment_photo);
        albumTitle = (TextView) findViewById(R.id.comment_album_title);
        albumDescribe = (TextView) findViewById(R.id.comment_album_preview);
        mPlayicon = (ImageView) findViewById(R.id.iv_comment_play_icon);

        // The send button starts disabled, and afterTextChanged enables it only while the trimmed
        // text is non-empty, so input such as "  \n" keeps it disabled.
        mBtnSend.setEnabled(false);
        mMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Only logs each edit; sending and button state do not depend on it.
                LogUtils.d("s = " + s);
                LogUtils.d("start = " + start);
                LogUtils.d("before = " + before);
                LogUtils.d("count = " + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setEnabled(false);
                }

            }
        });
        initListView();

    }

    /**
     * Wires pull-up paging. The mode starts DISABLED and only switchListViewMode turns it on.
     */
    private void initListView() {
        lv_content
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<RefreshListView> refreshView) {
                        setPulltoRefreshTime(refreshView);
                        // Pulling is enabled only once the adapter holds more than nine rows, so
                        // the last index exists here. Its discussion id is sent as the
                        // discussion_id of the next GET, where the first load sent -1.
                        int position = mAdapter.getCount() - 1;
                        int discussion_id = mAdapter.getItem(position)
                                .getDiscussion_id();
                        getCommentMsg(media.getG_media_id(), discussion_id,
                                type);
                    }
                });
        lv_content.setOnItemClickListener(this);
        ListView actualListView = lv_content.getRefreshableView();
        lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
        actualListView.setScrollingCacheEnabled(false);
        actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    protected void initTitle() {
        title.setText(R.string.title_album_comment);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // The only action this screen handles; both page and post results are delivered under it.
        filter.addAction("album_discuss");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mImageLoader = new ImageLoader(mCurrentActivity,
                R.drawable.image_in_loading);
        Intent intent = getIntent();
        media = (Media) intent.getSerializableExtra("album_comment_media");
        // getExtras() must be non-null here. The type is sent as the "type" parameter of both
        // requests, and "video" also shows the play icon.
        type = intent.getExtras().getString("album_comment_type");
        mAlbumTitle = intent.getStringExtra("album_title");
        mAlbumDescribe = intent.getStringExtra("album_describe");
        initCommentTitle();
        setAdapter();
        // -1 as discussion_id marks the first page, before any row exists to key on.
        getCommentMsg(media.getG_media_id(), -1, type);
        mMediaDbUtils = new MediaDbUtils();
    }

    private void initCommentTitle() {
        // A "photo" media shows its own url, any other media type its cover_url; when the chosen
        // URL is empty nothing is loaded into the view.
        if (media.getType().equals("photo")) {
            if (!TextUtils.isEmpty(media.getUrl())) {
                mImageLoader.get(media.getUrl(), mCommentPhoto);
            }
        } else {
            if (!TextUtils.isEmpty(media.getCover_url())) {
                mImageLoader.get(media.getCover_url(), mCommentPhoto);
            }
        }

        // The play icon depends on the Intent's type string, not on media.getType().
        if ("video".equals(type)) {
            mPlayicon.setVisibility(View.VISIBLE);
        }
        // Looks up the same two views already found in findViewById.
        albumTitle = (TextView) findViewById(R.id.comment_album_title);
        albumDescribe = (TextView) findViewById(R.id.comment_album_preview);
        if (!TextUtils.isEmpty(mAlbumDescribe)) {
            albumDescribe.setText(mAlbumDescribe);
        } else {
            albumDescribe.setText(R.string.albumcomment_photo_no_description);
        }
        albumTitle.setText(mAlbumTitle);
    }

    private void setAdapter() {
        mAdapter = new AlbumCommentAdapter(mCurrentActivity, mImageLoader);
        lv_content.setAdapter(mAdapter);

    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        // The refresh indicator is stopped for every broadcast, whether it succeeded or not.
        lv_content.onRefreshComplete();
        // Type 1048580, or any other action, goes to the else branch, which closes the dialog and
        // shows the network error toast; every other type is parsed as a CommentHandler.
        if (action.equals("album_discuss")
                && type != 1048580) {
            CommentHandler handler = (CommentHandler) bundle
                    .get("album_discuss");
            handleResult(handler, type);
        } else {
            closeDialog();
            ToastUtils.showShortToast(mCurrentActivity,
                    R.string.network_exception);
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
        case R.id.btn_send:
            // 得到评论内容
            String messageString = mMessageEditText.getText().toString();
            // Content is sent only when checkString returns false; otherwise the empty-comment
            // toast is shown and nothing is posted.
            if (!StringUtils.checkString(messageString)) {
                // Strips trailing newlines only, e.g. "nice\n\n" becomes "nice"; inner line breaks
                // are kept.
                messageString = messageString.replaceAll("\n*$", "");
                postCommentMsg(media.getG_media_id(), messageString, type);
                // The progress dialog is closed by handleResult or by the failure branch of
                // onReceive.
                showDialog();
                hideKeyBoard(mMessageEditText);
            } else {
                ToastUtils.showShortToast(mCurrentActivity,
                        R.string.comment_content_is_null);
            }
            break;
        case R.id.back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        hideKeyBoard(mMessageEditText);
    }

    private void handleResult(CommentHandler handler, int type) {
        // Any code other than "e0000" shows the login-status error toast and skips all list and
        // count updates.
        if ("e0000".equals(handler.code)) {
            int size = handler.data.getList().size(); // 这次请求返回回来的数据量
            int total = handler.data.getTotal();// 总共的评论数量
            // Page result: new rows are appended and paging may be switched on. An empty page when
            // total equals the row count, e.g. total 12 with 12 rows shown, disables pulling and
            // shows the no-more toast.
            if (type == 1048582) {
                if (size > 0) {
                    mAdapter.addDatas(handler.data.getList(), -1);
                    mAdapter.notifyDataSetChanged();
                    switchListViewMode();
                } else {
                    if (total == mAdapter.getCount()) {
                        lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
                        ToastUtils
                                .showShortToast(mCurrentActivity,
                                        R.string.response_pulltorefresh_no_more);
                    }
                }
            }
            // The server total is stored on the media record for both page and post results.
            media.setDiscussions(total);
            mMediaDbUtils.updateMedia(media);
            // Post result: the returned list is appended, the album's count is raised, and the
            // input box is cleared.
            if (type == 1048583) {
                mAdapter.addDatas(handler.data.getList(), -1);
                mAdapter.notifyDataSetChanged();
                switchListViewMode();
                updateTotalCountAndRefreshUi();
                mMessageEditText.setText("");
                closeDialog();
            }
        } else {
            ToastUtils.showShortToast(mCurrentActivity,
                    R.string.response_error_login_status);
        }

        // Runs for every result, including the error branch, so the dialog and refresh indicator
        // never stay up.
        closeDialog();
        lv_content.onRefreshComplete();
    }

    /**
     * Reads the album by the media's global album id and uses the first row, so at least one row
     * must exist. It adds one to the stored count instead of using the server total, saves it, and
     * broadcasts the album under "albumwall_refresh_commentcount" with type 1048581.
     */
    private void updateTotalCountAndRefreshUi() {
        List<Album> albums = mAlbumDbUtils.queryAlbumByGlobalId(
                media.getG_album_id(), false);
        Album album = albums.get(0);
        int commentCount = album.getTotal_discussions();
        album.setTotal_discussions(commentCount + 1);
        mAlbumDbUtils.updateAlbumt(album);
        Bundle bundle = new Bundle();
        bundle.putSerializable("album_discuss", album);
        AppContext.getInstance().sendBroadcast(
                "albumwall_refresh_commentcount",
                1048581,
                bundle);
    }

    /**
     * POSTs the comment; the result comes back to onReceive with type 1048583. The TreeMap keeps
     * the parameter keys sorted.
     */
    private void postCommentMsg(int g_media_id, String content, String type) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("g_media_id", g_media_id + "");
        params.put("content", content);
        params.put("type", type);
        AppContext
                .getInstance()
                .mNetManager
                .sendPostRequest("album/discussions", params,
                        1048583);

    }

    /**
     * GETs one page of comments; the result comes back to onReceive with type 1048582.
     */
    private void getCommentMsg(int g_media_id, int discussion_id, String type) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("g_media_id", g_media_id + "");
        params.put("type", type);
        params.put("discussion_id", discussion_id + "");
        AppContext
                .getInstance()
                .mNetManager
                .sendGetRequest("album/discussions", params,
                        1048582);
    }

    /**
     * Reuses a single dialog across sends and only sets its message again.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage(mCurrentActivity
                .getString(R.string.tips_message_sending));
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void switchListViewMode() {
        // More than nine rows, e.g. 10, turns pull-up on. This method never turns it back off;
        // only an empty page in handleResult does.
        if (mAdapter.getCount() > 9) {
            lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }

    }

    public void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘

    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;
    }

    private void setPulltoRefreshTime(
            PullToRefreshBase<RefreshListView> refreshView) {
        // Builds the "last updated" label from the current time, showing date and time in
        // abbreviated form.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // 更新下拉列表的时间（ListView刷新时间）
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

}
