/*
 * Shows the comments of one notice as list rows with avatar, name, text, and creation time split
 * into an hour line and a date line. Rows reuse a Holder kept in the view tag. Callers add
 * comments with addDatas or addData and remove them with clearData, and must call
 * notifyDataSetChanged themselves since none of these do.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.CommentItem;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NotifyCommentAdapter extends BaseAdapter {

    private List<CommentItem> datas;
    
    private LayoutInflater inflater;
    
    private Context context;
    
    private ImageLoader imageLoader;

    /**
     * With index -1 appends all of data; with any other index inserts only data's first item at
     * that position and ignores the rest, and an empty list adds nothing.
     */
    public void addDatas(List<CommentItem> data, int index) {

        if (index == -1) {
            datas.addAll(data);
        } else {
            if (data.size() > 0) {
                datas.add(index, data.get(0));
            }
        }
    }

    /**
     * Puts the new comment at the top of the list.
     */
    public void addData(CommentItem commentItem) {

        datas.add(0, commentItem);
    }

    public void clearData() {
        if (datas != null) {
            datas.clear();
        }
    }

    public NotifyCommentAdapter(Context context, ImageLoader mImageLoader) {

        this.imageLoader = mImageLoader;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = new ArrayList<CommentItem>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CommentItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view = null;
        CommentItem commentItem = datas.get(position);
        if (convertView != null) {
            view = convertView;
            holder = (Holder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.listitem_comment, null);
            holder = new Holder();
            holder.user_name = (TextView) view.findViewById(R.id.tv_user_name);
            holder.comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            holder.hours = (TextView) view.findViewById(R.id.tv_time_hour);
            holder.day = (TextView) view.findViewById(R.id.tv_time_day);
            holder.user_avatar = (ImageView) view.findViewById(R.id.iv_comment_icon);
            view.setTag(holder);
        }
        // Avatar urls get a _200.jpg suffix before loading; an empty avatar clears the drawable so
        // a recycled row does not keep the previous user's picture.
        if (!TextUtils.isEmpty(commentItem.getAvatar())) {
            imageLoader.get(commentItem.getAvatar() + "_200.jpg",
                    holder.user_avatar);
        } else {
            holder.user_avatar.setImageDrawable(null);
        }
        initTimeByFormat(holder, commentItem);
        return view;
    }

    private void initTimeByFormat(Holder holder, CommentItem commentItem) {
        long time;
        // A flagged item's created_at is used as milliseconds as it stands; otherwise it is taken
        // as seconds, e.g. 1,600,000,000 becomes 1,600,000,000,000. The long cast comes before the
        // multiply so the product cannot overflow int.
        if (commentItem.isFlag()) {
            time = commentItem.getCreated_at();
        } else {
            time = ((long) commentItem.getCreated_at()) * 1000;
        }
        // Content, name and both time lines are all set here, so getView relies on this call to
        // fill every text field of the row.
        holder.comment_content.setText(commentItem.getText());
        holder.user_name.setText(commentItem.getName());
        holder.hours.setText(DateFormat.format(context
                .getText(R.string.time_hhmmformat), time));

        holder.day.setText(DateFormat.format(context
                .getText(R.string.time_yymmddformat), time));
    }

    static class Holder {

        private TextView user_name;

        private TextView comment_content;

        private TextView hours;

        private TextView day;

        private ImageView user_avatar;
    }
    
}
