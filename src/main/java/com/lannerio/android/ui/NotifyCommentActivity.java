/*
 * Shows the comment thread of one notice and lets the user post replies to it. The notice id comes
 * from the "notice_id" extra. getMsgComment requests a page of comments and postMsgComment sends a
 * new one, and every server reply arrives as a "notify_discuss" broadcast in onReceive.
 * handleResult tells page replies from post replies by isGet. A posted reply also updates the
 * notice's discussion count in NoticeDbUtils and broadcasts "message_refresh_discuss", which
 * NotifyActivity listens for. Posts made while a page request is pending are queued and sent only
 * after its reply.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.CommentHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.NotifyCommentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.StringUtils;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NotifyCommentActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, ImageLoader.ImageLoaderProvider {
    private ImageButton back;
    private TextView title;
    private PullToRefreshListView lv_content;
    private NotifyCommentAdapter mAdapter;
    private ProgressDialog dialog;
    private int message_id;
    private ImageLoader mImageLoader;
    private AppTipsManager mAppTipsManager;
    private View default_page;
    private EditText mMessageTextView;
    private Button mBtnSend;
    /**
     * Set true by getMsgComment and false by postMsgComment; handleResult uses it to tell a page
     * reply from a post reply. A post made while a page request is pending is held until that
     * reply arrives, so a reply is read according to the request sent last.
     */
    private boolean isGet = true;
    /**
     * Set by getMsgComment and cleared in onReceive after the next "notify_discuss" reply,
     * whatever its code; while true, postMsgComment queues instead of sending.
     */
    private boolean isGetPending = false;
    /**
     * Contents typed while a page request is pending, in send order; onReceive drains them once
     * that reply arrives.
     */
    private List<String> queuedContents = new ArrayList<String>();
    private NoticeDbUtils mNoticeDbUtils = new NoticeDbUtils();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_comment;
    }

    @Override
    protected void findViewById() {
        View title_bar = findViewById(R.id.title_bar);
        title = (TextView) title_bar
                .findViewById(R.id.title_name);
        back = (ImageButton) title_bar
                .findViewById(R.id.back);
        lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
        mMessageTextView = (EditText) findViewById(R.id.et_sendmessage);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mBtnSend.setEnabled(false);
        mMessageTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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
                // Trimming means text of only spaces or newlines, such as "  \n", leaves the send
                // button disabled.
                if (s.toString().trim().length() > 0) {
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setEnabled(false);
                }
            }
        });
        default_page = findViewById(R.id.default_page);
    }

    private void initListView(BaseAdapter adapter) {
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                setPulltoRefreshTime(refreshView);
                // The last row's discussion_id is the cursor for the next page; with 12 rows,
                // position 11 supplies it. An empty adapter sends no request.
                int position = mAdapter.getCount() - 1;
                if (position > -1) {
                    int discussion_id = mAdapter.getItem(position).getDiscussion_id();
                    getMsgComment(message_id, discussion_id);
                }
            }
        });
        ListView actualListView = lv_content.getRefreshableView();
        lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        lv_content.setOnItemClickListener(this);
        actualListView.setScrollingCacheEnabled(false);
        actualListView.setAdapter(adapter);
        actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void initTitle() {
        title.setText(R.string.title_notify_comment);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction("notify_discuss");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The keyboard stays hidden when the screen opens, until the user taps the input field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mImageLoader = new ImageLoader(mCurrentActivity,
                R.drawable.image_in_loading);
        // The tips manager is the shared one from AppContext, rebound to this screen's
        // default_page.
        mAppTipsManager = AppContext.getInstance().mAppTipsManager;
        mAppTipsManager.init(default_page);
        Intent intent = getIntent();
        // The long extra is narrowed to int, which every request here sends as message_id.
        message_id = (int) intent.getExtras().getLong(
                "notice_id");
        mAdapter = new NotifyCommentAdapter(getApplicationContext(),
                mImageLoader);
        initListView(mAdapter);
        // -1 asks for the first page: getMsgComment then sends no discussion_id.
        getMsgComment(message_id, -1);
        mAppTipsManager.showTips(1,
                R.string.tips_in_loading, false);
    }

    @Override
    public void onReceive(String messageName, int code, Bundle mBundle) {
        super.onReceive(messageName, code, mBundle);
        lv_content.onRefreshComplete();
        if (messageName.equals("notify_discuss")) {
            // Code 1048580 skips handleResult and shows an error tip. The tip is the server-error
            // one over the rows if any exist, else the network-error page.
            if (code != 1048580) {
                CommentHandler resultHandler = (CommentHandler) mBundle
                        .get("notify_discuss");
                handleResult(resultHandler);
            } else {
                if (mAdapter.getCount() > 0) {
                    mAppTipsManager.showTips(5,
                            R.string.tips_server_error, true);
                } else {
                    mAppTipsManager.showTips(2,
                            R.string.tips_network_error, false);
                }
            }
            closeDialog();
            // The queue is flushed only after the pending page reply. The flag is cleared first so
            // that postMsgComment sends each content instead of queuing it again.
            if (isGetPending) {
                isGetPending = false;
                if (!queuedContents.isEmpty()) {
                    // The contents are copied before the queue is cleared, and each is posted in
                    // the order it was typed.
                    List<String> contents = new ArrayList<String>(queuedContents);
                    queuedContents.clear();
                    for (String c : contents) {
                        postMsgComment(message_id, c);
                    }
                    // The dialog was just closed above, so it is shown again while the flushed
                    // posts are sent.
                    showDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_send:
                String messageString = mMessageTextView.getText().toString();
                // Content is sent only when StringUtils.checkString returns false; true shows the
                // empty-content toast.
                if (!StringUtils.checkString(messageString)) {
                    // Only trailing newlines are stripped, so "hi\n\n" is sent as "hi" while
                    // newlines inside the text stay.
                    messageString = messageString.replaceAll("\n*$", "");
                    postMsgComment(message_id, messageString);
                    showDialog();
                    hideKeyBoard(mMessageTextView);
                } else {
                    ToastUtils.showShortToast(mCurrentActivity,
                            R.string.comment_content_is_null);
                }
                // The input is cleared on both paths, so rejected text is also discarded.
                mMessageTextView.setText("");
                break;
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyBoard(mMessageTextView);
    }

    private void handleResult(CommentHandler result) {
        if (result.code.equals("e0000")) {
            // A page reply: rows are appended at the bottom, and isGet is reset so the next reply
            // counts as a post reply unless another page is requested.
            if (isGet) {
                int listSize = result.data.getList().size();
                int total = result.data.getTotal();
                if (listSize > 0) {
                    mAppTipsManager.showTips(4, -1,
                            false);
                    mAdapter.addDatas(result.data.getList(), -1);
                    mAdapter.notifyDataSetChanged();
                    switchListViewMode();
                } else {
                    // No new rows but a positive total means every comment is already shown, so
                    // pulling is disabled; a total of 0 shows the no-comments tip.
                    if (total > 0) {
                        lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
                        ToastUtils.showShortToast(mCurrentActivity,
                                R.string.response_pulltorefresh_no_more);
                        mAppTipsManager.showTips(4,
                                -1, false);
                    } else {
                        mAppTipsManager.showTips(
                                3, R.string.tips_comment_null, false);
                    }
                }
                isGet = false;
            } else {
                mAppTipsManager.showTips(4, -1, false);
                // A posted comment goes in at index 0, the top of the list.
                mAdapter.addDatas(result.data.getList(), 0);
                // The notice id is set on the reply before it is broadcast, so receivers can tell
                // which notice it belongs to.
                result.data.g_id = message_id;
                mAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                List<Notice> messages = mNoticeDbUtils.queryNoticeById(message_id);
                Notice message = messages.isEmpty() ? null : messages.get(0);
                if (message != null) {
                    // The stored notice's discussion count takes the server's total; if no row has
                    // this id, the database is left unchanged.
                    message.setDiscussions(result.data.getTotal());
                    mNoticeDbUtils.updateNotice(message);
                }
                bundle.putSerializable("message_refresh_discuss", result.data);
                AppContext
                        .getInstance()
                        .getBroadcast()
                        .sendBroadcast("message_refresh_discuss",
                                1048577, bundle);
                switchListViewMode();
                mMessageTextView.setText("");
                closeDialog();
            }
        } else {
            if (mAdapter.getCount() > 0) {
                mAppTipsManager.showTips(5,
                        R.string.tips_server_error, true);
            } else {
                mAppTipsManager.showTips(5,
                        R.string.tips_server_error, false);
            }
        }
    }

    private void postMsgComment(int g_message_id, String content) {
        // While a page request is pending, the content waits in queuedContents and no request is
        // sent.
        if (isGetPending) {
            queuedContents.add(content);
            return;
        }
        // Cleared before sending so that handleResult reads the next reply as a post reply.
        isGet = false;
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("message_id", g_message_id + "");
        treeMap.put("content", content);
        AppContext
                .getInstance()
                .mNetManager
                .sendPostRequest("messages/discussions",
                        treeMap);
    }

    private void getMsgComment(int g_message_id, int discussion_id) {
        isGet = true;
        // Marks the request pending so that posts made before its reply are queued.
        isGetPending = true;
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("message_id", g_message_id + "");
        if (discussion_id != -1) {
            treeMap.put("discussion_id", discussion_id + "");
        }
        AppContext
                .getInstance()
                .mNetManager
                .sendGetRequest("messages/discussions", treeMap);
    }

    private void showDialog() {
        // One dialog is created lazily and reused, and its message is reset each time it is shown.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(getResources().getString(R.string.tips_is_sending));
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 列表多于9条时开启上拉加载更多
     */
    private void switchListViewMode() {
        // Only ever enables pulling, at 10 or more rows. A mode disabled in handleResult is
        // restored here once a later page or post brings the count above 9.
        if (mAdapter.getCount() > 9) {
            lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }
    }

    public void hideKeyBoard(EditText editText) {
        // The keyboard is hidden for the window of the given field; this runs after a send and on
        // any row click.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 取得input_method为参数得到InputMethodManager对象，并调用hideSoftInputFromWindow方法隐藏键盘
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;
    }

    private void setPulltoRefreshTime(
            PullToRefreshBase<RefreshListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

}
