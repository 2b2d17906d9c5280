/*
 * Feeds a list view with notices, choosing one of two row layouts per notice and filling each row
 * with title, cover image, read counts, reply count, date and summary. Rows are recycled through a
 * Holder kept in the view tag. New notices enter through addData. Two AsyncTasks update read,
 * unread and discussion counts on a background thread by binary-searching the list for a message
 * id, then call notifyDataSetChanged on the UI thread. The notices list serves as the lock around
 * adding, the read-count text and the background updates.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.Comment;
import com.lannerio.android.bean.MessageRefresh;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.ui.NotifyCommentActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {

    public static final String TAG = "NotifyAdapter";

    public ImageLoader mImageLoader;
    
    public Context mContext;
    
    public LayoutInflater mLayoutInflater;
    
    /**
     * Shared between the UI thread and the refresh tasks; the binary searches in those tasks
     * expect it ordered by descending message id.
     */
    public List<Notice> notices;

    /**
     * Localized reply suffix appended after the discussion count, so a count of 3 shows as "3"
     * followed by this text.
     */
    public String labelName_replay;

    /**
     * Merges datas into notices, skipping any item the list already contains by equals. An index
     * of -1 appends in the given order. Any other index inserts each new item at that same
     * position, walking datas backwards so they keep their order, e.g. datas [a, b] at 0 gives [a,
     * b, ...old]. It does not call notifyDataSetChanged, so the caller must.
     */
    public void addData(List<Notice> datas, int index) {
        synchronized (notices) {
            if (index == -1) {
                for (Notice notice : datas) {
                    if (!notices.contains(notice)) {
                        notices.add(notice);
                    }
                }
            } else {
                for (int i = datas.size() - 1; i >= 0; i--) {
                    if (!notices.contains(datas.get(i))) {
                        notices.add(index, datas.get(i));
                    }
                }
            }
        }
    }
    
    public NotifyAdapter(Context context) {
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mContext = context;
        labelName_replay = context.getString(R.string.reply);
        notices = new ArrayList<Notice>();
    }
    
    public NotifyAdapter(Context context, ImageLoader mImageLoader) {
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mContext = context;
        labelName_replay = context.getString(R.string.reply);
        this.mImageLoader = mImageLoader;
        notices = new ArrayList<Notice>();
    }

    /**
     * 限制对ViewType的分类 只有两个数据类型
     */
    interface NotifyType {

        /**
         * HIDE_IMAGE and SHOW_IMAGE double as the view-type ids from getItemViewType, so they must
         * stay between 0 and getViewTypeCount() - 1 for ListView recycling to work.
         */
        int HIDE_IMAGE = 0;

        int SHOW_IMAGE = 1;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // an image url of "true" maps to HIDE_IMAGE, anything else to SHOW_IMAGE
        return "true".equals(notices.get(position).getImage_url()) ? 0 : 1;
    }

    /**
     * ViewType的总数
     */
    @Override
    public int getViewTypeCount() {
        // has image and don't show_images
        return 2;
    }

    @Override
    public Notice getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type decides which layout a new row gets; ListView only hands back a convertView
        // built for the same type, so the holder read from its tag matches the layout.
        int type = getItemViewType(position);
        Holder holder;
        View view = null;
        Notice mNotice = notices.get(position);
        if (convertView != null) {
            view = convertView;
            holder = (Holder) view.getTag();
        } else {
            holder = new Holder();
            switch (type) {
                case NotifyType.HIDE_IMAGE:
                    view = mLayoutInflater.inflate(R.layout.listitem_notify_no_image, null);
                    break;
                case NotifyType.SHOW_IMAGE:
                    view = mLayoutInflater.inflate(R.layout.listitem_notify_contain_image, null);
                    holder.inset = (ImageView) view.findViewById(R.id.iv_notify_item_inset);
                    break;
            }
            holder.title = (TextView) view.findViewById(R.id.tv_notify_item_title);
            holder.date = (TextView) view.findViewById(R.id.tv_notify_item_date);
            holder.preview = (TextView) view.findViewById(R.id.tv_notify_item_preview);
            holder.inset = (ImageView) view.findViewById(R.id.iv_notify_item_inset);
            holder.discussions = (TextView) view.findViewById(R.id.tv_comment);
            holder.hasread = (TextView) view.findViewById(R.id.tv_hasread);
            view.setTag(holder);
            
        } 
        holder.title.setText(mNotice.getTitle());

        // Passes the notice's image height, width and the screen width to size the inset before
        // the loader fills it; getImage_h and getImage_w must be non-null here or intValue throws.
        if (NotifyType.SHOW_IMAGE == type && holder.inset != null) {
            UIUtils.setImageViewSize(holder.inset,
                    mNotice.getImage_h().intValue(),
                    mNotice.getImage_w().intValue(),
                    AppContext.mScreenWidth);
            mImageLoader.get(mNotice.getImage_url(), holder.inset);
        }

        // Read and unread may be rewritten by MessageRefreshTask on a background thread, so they
        // are read under the same lock. The total passed is read plus unread, e.g. 4 read and 6
        // unread passes 4 and 10 to notice_hasread.
        synchronized (notices) {
            holder.hasread.setText(mContext.getString(
                    R.string.notice_hasread,
                    mNotice.getRead(),
                    mNotice.getRead() + mNotice.getUnread()));
        }
        // The click handler reads the notice from the view's tag, not from the position, so it
        // opens the notice the row shows at click time.
        holder.hasread.setTag(mNotice);
        holder.discussions.setTag(mNotice);
        holder.discussions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Notice mNotice = (Notice) v.getTag();
                Intent intent = new Intent(mContext, NotifyCommentActivity.class);
                // NotifyCommentActivity receives the message id under the key notice_id.
                intent.putExtra("notice_id", mNotice.getG_message_id());
                mContext.startActivity(intent);
            }
        });

        int count = mNotice.getDiscussions();
        if (0 == count) {
            holder.discussions.setText(mNotice.getDiscussions() + labelName_replay);
        } else {
            holder.discussions.setText(mNotice.getDiscussions() + labelName_replay);
        }

        initTimeByFormat(holder, mNotice);
        holder.preview.setText(mNotice.getSummary());

        return view;
    }

    private void initTimeByFormat(Holder holder, Notice mNotice) {

        // publish_time is in seconds and DateFormat wants milliseconds, so 1,500,000,000 becomes
        // 1,500,000,000,000; casting to long before multiplying keeps the product from overflowing
        // int.
        long time = ((long) mNotice.getPublish_time()) * 1000;

        holder.date.setText(DateFormat.format(mContext
                .getString(R.string.time_month_day), time));

    }
    
    /**
     * Cached child views of one row, stored in the row's tag so recycled rows skip findViewById.
     */
    static class Holder {

        private TextView title;

        private TextView date;

        private TextView preview;

        private ImageView inset;

        private TextView discussions;

        private TextView hasread;
    }

    /**
     * The counts are applied on a background thread, and the adapter refreshes itself once the
     * task finishes.
     */
    public void refreshMessageReadsAndDiscusses(List<MessageRefresh> refreshMsgs) {
        new MessageRefreshTask().execute(refreshMsgs);
    }

    public void refreshMessageDiscusses(Comment comment) {
        new MessageRefreshDiscussTask().execute(comment);

    }

    /**
     * Sets the discussion count of the notice a comment page belongs to, but only when the page
     * holds at least one comment; a null comment or a notice not in the list changes nothing.
     */
    class MessageRefreshDiscussTask extends AsyncTask<Comment, Void, Void> {

        @Override
        protected Void doInBackground(Comment... params) {
            Comment comment = params[0];
            if (null != comment) {
                if (null != comment.getList() && comment.getList().size() > 0) {
                    Notice mNotice = getMessageByMessageId(comment.g_id);
                    if (mNotice != null) {
                        LogUtils.d(TAG, "notice != null noticetitle = " + mNotice.getTitle()
                                + " noticeId = " + mNotice.getG_message_id());
                        mNotice.setDiscussions(comment.getTotal());
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, which is where the list view may be told to
            // redraw.
            notifyDataSetChanged();
        }

        /**
         * Binary search over notices ordered by descending message id, so a larger id than mid's
         * lies to the left. With ids [9, 7, 4], searching 7 hits mid 1 and returns it; searching 5
         * moves lo to 2, then hi to 1, and returns null.
         */
        private Notice getMessageByMessageId(int messageId) {
            synchronized (notices) {
                int lo = 0;
                int hi = notices.size() - 1;
                while (lo <= hi) {
                    // Key is in a[lo..hi] or not present.
                    int mid = (lo + hi) / 2;
                    if (messageId > notices.get(mid).getG_message_id())
                        hi = mid - 1;
                    else if (messageId < notices.get(mid).getG_message_id())
                        lo = mid + 1;
                    else
                        return notices.get(mid);
                }
                return null;
            }
        }

    }

    /**
     * Copies read, unread and discussion counts from each MessageRefresh onto the notice with the
     * same message id, holding the notices lock for the whole batch so getView's read-count text
     * sees either all old or all new counts.
     */
    class MessageRefreshTask extends AsyncTask<List<MessageRefresh>, Void, Void> {

        @Override
        protected Void doInBackground(List<MessageRefresh>... params) {
            List<MessageRefresh> allmessagerefres = params[0];
            if (null != allmessagerefres && allmessagerefres.size() > 0) {
                synchronized (notices) {
                    for (MessageRefresh messageRefresh : allmessagerefres) {
                        Notice mNotice = getMessageByMessageId(messageRefresh.message_id);
                        if (mNotice != null) {
                            mNotice.setRead(messageRefresh.reads);
                            mNotice.setUnread(messageRefresh.unreads);
                            mNotice.setDiscussions(messageRefresh.discussions);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
        }

        /**
         * Same search as in MessageRefreshDiscussTask; taking the notices lock again inside the
         * batch lock works because Java monitors are reentrant.
         */
        private Notice getMessageByMessageId(int messageId) {
            synchronized (notices) {
                int lo = 0;
                int hi = notices.size() - 1;
                while (lo <= hi) {
                    // Key is in a[lo..hi] or not present.
                    int mid = (lo + hi) / 2;
                    if (messageId > notices.get(mid).getG_message_id())
                        hi = mid - 1;
                    else if (messageId < notices.get(mid).getG_message_id())
                        lo = mid + 1;
                    else
                        return notices.get(mid);
                }
                return null;
            }
        }

    }

}
