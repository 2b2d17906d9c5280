/*
 * Binds a list of comments, each row showing the author's avatar, name, text and the creation time
 * split into an hour string and a day string. Callers fill the list through addDatas or addData
 * and empty it with clearData; none of these refresh the view, so notifyDataSetChanged is left to
 * the caller. getView inflates listitem_comment once per new row, caches its views in a Holder
 * stored as the view tag, and hands the holder to setCommentItem for the per-row values.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.CommentItem;
import com.lannerio.android.ui.VideoPlayActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumCommentAdapter extends BaseAdapter {


    private Context context;

    private DateFormat format;

    private List<CommentItem> datas;

    private ImageLoader imageLoader;

    private String videoUrl;

    private LayoutInflater inflater;

    /**
     * With -1 the items are appended in order; otherwise each one is inserted at the same index,
     * so they land reversed, e.g. adding a, b at index 0 to [x] gives [b, a, x].
     */
    public void addDatas(List<CommentItem> data, int whitchTop) {//whitchTop：-1，表示顺序的添加；位置，表示某个位置前添加
        if (whitchTop == -1) {
            this.datas.addAll(data);
        } else {
            for (CommentItem item : data)
                this.datas.add(whitchTop, item);
        }
    }

    /**
     * which_top must lie between 0 and the current size, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addData(CommentItem commentItem, int which_top) {
        this.datas.add(which_top, commentItem);
    }

    public void clearData() {
        if (datas != null) {
            this.datas.clear();
        }
    }

    interface ItemType {
        int HIDE_IMAGE = 0;
        int SHOW_IMAGE = 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types cover the values 0 and 1 that getItemViewType returns; every type it reports
        // must stay below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is typed SHOW_IMAGE, though getView builds both types from the same
        // layout.
        if (position == 0)
            return ItemType.SHOW_IMAGE;
        return ItemType.HIDE_IMAGE;
    }

    public AlbumCommentAdapter(Context context, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.datas = new ArrayList<CommentItem>();
        // DateFormat.format is static, so this instance only serves as the receiver for the format
        // calls below.
        this.format = new DateFormat();
        this.inflater = LayoutInflater.from(context);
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
        // Ids are positions, so they shift when addDatas or addData inserts ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItem item = getItem(position);
        Holder holder = null;
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.listitem_comment, null);
            holder.user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.hours = (TextView) convertView.findViewById(R.id.tv_time_hour);
            holder.day = (TextView) convertView.findViewById(R.id.tv_time_day);
            holder.user_avatar = (ImageView) convertView.findViewById(R.id.iv_comment_icon);
            convertView.setTag(holder);
        }

        if (holder != null) {
            setCommentItem(holder, item);
        }

        return convertView;
    }

    private void setCommentImage(Holder holder, CommentItem item) {
        // The height comes from the screen width less a 20dp margin.
        int hight = getRightImageHight(20);
        UIUtils.setImageViewSize(holder.photo, hight, AppContext.mScreenWidth, AppContext.mScreenWidth);
        String commentType = item.getComment_type();
        if ("photo".equals(commentType)) {
            imageLoader.get(item.getPhoto(), holder.photo);
        } else if ("video".equals(commentType)) {
            holder.video_play_icon.setVisibility(View.VISIBLE);
            holder.photo.setVisibility(View.VISIBLE);
            // The URL goes into a field that the click listener reads when tapped, passing it to
            // VideoPlayActivity as "video_path".
            videoUrl = item.getVideo_url();
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("video_path", videoUrl);
                    context.startActivity(intent);
                }
            });
            imageLoader.get(item.getVideo(), holder.photo);
        }
    }

    private void setCommentItem(Holder holder, CommentItem item) {

        // A non-empty avatar is loaded with "_200.jpg" appended; an empty one clears the drawable
        // so a recycled row keeps no earlier avatar.
        if(!TextUtils.isEmpty(item.getAvatar())){
            imageLoader.get(item.getAvatar()+"_200.jpg", holder.user_avatar);
        } else {
            holder.user_avatar.setImageDrawable(null);
        }

        long time;
        // When isFlag is set, the value is used as milliseconds; otherwise it is taken as seconds
        // and scaled, e.g. 1500 becomes 1500000.
        if (item.isFlag()) {
            time = item.getCreated_at();
        } else {
            time = item.getCreated_at() * 1000l;
        }
        holder.comment_content.setText(item.getText());
        holder.user_name.setText(item.getName());
        // Both lines format the same time with two patterns read from resources.
        holder.hours.setText(format.format(context.getString(R.string.time_hhmmformat), time));
        holder.day.setText(format.format(context.getString(R.string.time_yymmddformat), time));
    }
    /**
     * Returns the screen width minus the margin in pixels, e.g. a 1080-pixel screen with a margin
     * that dip2px turns into 60 pixels gives 1020.
     */
    private int getRightImageHight(int margin) {
        return AppContext.mScreenWidth - UIUtils.dip2px(context, margin);
    }
 /**
  * Kept in each row's tag so the child views are looked up only once per inflation.
  */
 static class Holder {
        private ImageView user_avatar;
        private TextView user_name;
        private TextView comment_content;
        private TextView hours;

        private TextView day;

        private ImageView photo;

        private ImageView video_play_icon;
    }
}
