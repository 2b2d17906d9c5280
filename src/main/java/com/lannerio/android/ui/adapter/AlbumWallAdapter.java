/*
 * Binds a feed of albums: each row shows an AlbumViewPager of the album's media, with its title,
 * date, description and comment count, plus a photo count for photo albums or a collect button for
 * video albums. The append methods and collectAlbumRefresh re-sort mAllAlbums newest first by
 * created_at and call notifyDataSetChanged, while setAlbumList takes the caller's list as given.
 * Taps on the comment count open AlbumCommentActivity and taps on the collect button send a
 * collect request. Both are refused with a toast while an album is local and not yet uploaded.
 * updateMedia, updateVideoMedia and the comment-count task find an album by binary search on
 * g_album_id, which presumes the list is ordered by that id, largest first.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.ui.AlbumCommentActivity;
import com.lannerio.android.ui.widget.AlbumViewPager;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class AlbumWallAdapter extends BaseAdapter  {

    public Context mContext;
    public LayoutInflater mLayoutInflater;
    /**
     * Starts empty; setAlbumList can swap in the caller's list, and getCount and getItem allow for
     * it being null.
     */
    public  List<Album> mAllAlbums = new ArrayList<Album>();
    private ImageLoader mImageLoader;
    private MediaDbUtils mDbUtils;
    private TimeComparator mTimeComparator;
    /**
     * Handed to each AlbumViewPager and, when false, hides the comment count; only the
     * three-argument constructor changes it.
     */
    private boolean mIsAlbumBrowerOperateFlag = true;//相册展示界面只支持展示，不能操作；其他地方，支持操作

    public AlbumWallAdapter(Context context,ImageLoader imageloader) {
        mContext = context;
        if(mContext != null)
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mImageLoader = imageloader;
        mDbUtils = new MediaDbUtils();
        mTimeComparator = new TimeComparator();
        Collections.sort(this.mAllAlbums, mTimeComparator);
    }

    public AlbumWallAdapter(Context context,ImageLoader imageloader,boolean isAlbumBrowserOperate) {//相册展示页面，不支持相册发送，发表
        this(context,imageloader);
        mIsAlbumBrowerOperateFlag = isAlbumBrowserOperate;
    }

    @Override
    public int getCount() {
        return mAllAlbums != null ? mAllAlbums.size() : 0;
    }

    @Override
    public Album getItem(int position) {
        // An empty list gives null here, and getView then binds nothing and returns null.
        return (mAllAlbums != null && mAllAlbums.size() > 0) ? mAllAlbums.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final Album album = getItem(position);
        ViewHolder viewholder = null;
        if(album != null){
            // A new row is inflated and its views cached in a ViewHolder on the tag; recycled rows
            // reuse that holder.
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.listitem_albumwall_layout,null);
                viewholder = new ViewHolder();
                viewholder.photo_count = (TextView) convertView.findViewById(R.id.tv_photo_photo_count);
                viewholder.album = (AlbumViewPager) convertView.findViewById(R.id.album_show);
                viewholder.mCollection = (ImageView)convertView.findViewById(R.id.tv_video_collection);
                viewholder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
                viewholder.time = (TextView) convertView.findViewById(R.id.tv_item_time_detial);
                //评论数
                viewholder.comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
                viewholder.mTextDescription = (TextView) convertView.findViewById(R.id.tv_description);
                convertView.setTag(viewholder);
            }else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            //初始化相册展示控件
            initViewByPhotoOrView(viewholder, album);//是图片还是视频相册

            initTimeByFormat(viewholder, album);

            if(TextUtils.isEmpty(album.getText())){
                viewholder.mTextDescription.setVisibility(View.GONE);
            }else{
                viewholder.mTextDescription.setVisibility(View.VISIBLE);
                viewholder.mTextDescription.setText(album.getText());
            }

        /*设置相册显示属性*/
            if(album.data != null && album.data.size() > 0){
                // The pager is made square at the screen width less 24dp, e.g. 1080 − 72 = 1008
                // pixels where dip2px turns 24dp into 72.
                int targetWidth = AppContext.getInstance().mScreenWidth - UIUtils.dip2px(mContext,24);
                ViewGroup.LayoutParams params = viewholder.album.getLayoutParams();
                params.width = targetWidth;
                params.height = targetWidth;
                viewholder.album.setAlbumType(album.getType());
                viewholder.album.setMediaList(album.data);
                viewholder.album.setmAlbumTitle(album.getTitle());
                viewholder.album.setmAlbumDescribe(album.getText());
                viewholder.album.initImageSize(album.data.size(),targetWidth);
                viewholder.album.setImageLoader(mImageLoader);
                viewholder.album.setLayoutParams(params);
                viewholder.album.setVisibility(View.VISIBLE);
                viewholder.album.setInAlbumBrowserCanOperate(mIsAlbumBrowerOperateFlag);
                //相册未上传时，标记为上传中
                if(album != null && album.getClient_album_id() > 0 && album.getStatus() == 0 ) {
                    // A local album (client id above 0) whose status is still 0 has not been
                    // uploaded; the two click handlers below refuse it using the same test.
                    viewholder.album.isUploading(true);
                }else{
                    viewholder.album.isUploading(false);
                }
            }else{
                // Albums with no media hide the pager.
                viewholder.album.setVisibility(View.GONE);
            }
            //设置相册标题
            viewholder.title.setText(album.getTitle());
            //不可操作时隐藏评论数
            if(!mIsAlbumBrowerOperateFlag){
                // The flag is fixed per adapter, so this hides the count on every row alike.
                viewholder.comment_count.setVisibility(View.GONE);
            }
            // Each bind writes this row's album into the tags, and the listeners read it back from
            // the clicked view.
            viewholder.comment_count.setTag(album);
            viewholder.mCollection.setTag(album);
            viewholder.comment_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Album mAlbum = (Album)(view.getTag());
                    //相册还未上传的禁止回复
                    if(mAlbum != null && mAlbum.getClient_album_id() > 0 && mAlbum.getStatus() == 0 ){
                        ToastUtils.showLongToast(mContext,R.string.album_donotupload);
                    }else {
                        startAllbumCommentAcitivity(mAlbum);//启动相册评论页面
                    }
                }
            });

            viewholder.mCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Album mAlbum = (Album)(v.getTag());
                    if(mAlbum != null && mAlbum.getClient_album_id() > 0 && mAlbum.getStatus() == 0){
                        ToastUtils.showLongToast(mContext,R.string.album_donotupload);
                    }else{
                        collectionVideo(mAlbum);//添加收藏
                    }
                }
            });

            //设置相册回复数量
            int comment_count = 0;
            if(album.getTotal_discussions() != null){  //有可能为null，导致转型异常
                comment_count = album.getTotal_discussions();
            }
            // Appending "" turns the number into text; setText with a bare int would look it up as
            // a string resource id.
            viewholder.comment_count.setText(comment_count + "");
            view = convertView;
        }//if
        // Null when there was no album to bind.
        return view;
    }

    /**
     * 时间format
     *
     * @param viewholder
     * @param data
     */
    private void initTimeByFormat(ViewHolder viewholder, Album data) {

        // created_at is in seconds and is scaled to milliseconds for DateFormat, e.g. 1000 becomes
        // 1000000.
        long time =data.getCreated_at()*1000l;
        viewholder.time.setText(DateFormat.format(mContext.getString(R.string.time_month_day),time));
    }

    /**
     * 初始视频或者照片相册view
     *
     * @param viewholder
     * @param data
     */
    private void initViewByPhotoOrView(ViewHolder viewholder, Album data) {
        // Types are matched ignoring case. A video album must hold at least one media, since the
        // first one decides which collect icon shows, and other types leave both views as they
        // were.
        if(data.getType().equalsIgnoreCase("video_album")){
            viewholder.mCollection.setVisibility(View.VISIBLE);
            Media mMedia = data.data.get(0);
            if(mMedia.getPickable()){//可收藏状态
                viewholder.mCollection.setImageResource(R.drawable.icon_collect_selector);
            }else{//已收藏状态
                viewholder.mCollection.setImageResource(R.drawable.ic_collectioned);
            }
            viewholder.photo_count.setVisibility(View.GONE);
        }else if(data.getType().equalsIgnoreCase("photo_album")){
            viewholder.mCollection.setVisibility(View.GONE);
            viewholder.photo_count.setVisibility(View.VISIBLE);
            // Concatenation gives text, not a resource id.
            viewholder.photo_count.setText(data.getNumbers()+"");
        }
    }

    /**
     * 相册内容</br>
     * <p/>
     * 1.</br>
     * 刷新当前的内容</br>
     *
     * @param list
     */
    public void setAlbumList(List<Album> list) {
        // The caller's list is used as is, unsorted and not copied, so later changes to it show up
        // in the adapter.
        this.mAllAlbums = list;
        notifyDataSetChanged();
    }

    /**
     * 相册内容</br>
     * <p/>
     * 2.</br>
     * 添加相册并按时间排序</br>
     *
     * @param list
     */
    public void appendAlbumListLast(List<Album> list) {

        if(list != null && list.size() > 0) {

            // Duplicates are decided by Album.equals through contains, and the whole list is
            // re-sorted afterwards, so the order of adding doesn't matter.
            for(Album mAlbum : list){
                if (!mAllAlbums.contains(mAlbum)) {  //过滤重复
                    mAllAlbums.add(mAlbum);
                }
            }
        }
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * 相册内容<br/>
     *
     * 2.<br/>
     * 添加到最前 用于下拉刷新需要添加
     * @param list
     */
    public void appendAlbumListFirst(List<Album> list) {
        // Works like appendAlbumListLast: the sort that follows moves new albums to their place by
        // time, so newer ones still end up first.
        if(list != null && list.size() > 0){

            for(Album mAlbum : list){
                if (!mAllAlbums.contains(mAlbum)) {
                    mAllAlbums.add(mAlbum);
                }
            }
        }
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * 相册内容</br>
     * <p/>
     * 2.</br>
     * 添加到最前 用于下拉刷新需要添加</br>
     *
     * @param album
     */
    public void appendAlbumFirst(Album album) {
        // No duplicate check here, and the sort overrides index 0.
        mAllAlbums.add(0,album);
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();

    }

    /**
     * 获取当前已有的最小global_album_id
     * @return
     */
    public int getMinGlobalId() {
        // 0 means none found, and ids of 0 or below are skipped, e.g. ids 0, 12, 7, 9 give 7; an
        // empty list gives 0.
        int theleastglobalid =0;
        int count = mAllAlbums.size();
        if(count> 0 ){
           for(int i=0;i<count;i++){
               if(theleastglobalid > mAllAlbums.get(i).getG_album_id() || theleastglobalid == 0){
                   if (mAllAlbums.get(i).getG_album_id() > 0){
                       theleastglobalid = mAllAlbums.get(i).getG_album_id();
                   }
               }
           }
        }
        return theleastglobalid;
    }

    /**
     * 获取当前已有的最大global_album_id
     * @return
     */
    public int getMaxGlobalId() {
        // Same rule for the largest id, e.g. ids 5, -1, 9 give 9.
        int themaxglobalid = 0;
        int count = mAllAlbums.size();
        if(count> 0 ){
           for(int i=0; i<count; i++){
               if(themaxglobalid < mAllAlbums.get(i).getG_album_id() || themaxglobalid == 0){
                   if (mAllAlbums.get(i).getG_album_id() > 0){
                       themaxglobalid = mAllAlbums.get(i).getG_album_id();
                   }
               }
           }
        }
        return themaxglobalid;
    }

    public void startAllbumCommentAcitivity(Album m) {
        Album mAlbum = null;
        // m must not be null: otherwise mAlbum stays null and the type check below throws.
        if(m != null) {
            mAlbum = m;
        }

        Intent intent = new Intent(mContext,AlbumCommentActivity.class);
        if("photo_album".equals(mAlbum.getType())){
            intent.putExtra("album_comment_type", "photo");
        }else if("video_album".equals(mAlbum.getType())){
            intent.putExtra("album_comment_type", "video");
        }

        // The media is looked up by the album's global id, and the extra is only added when one is
        // found.
        Media lastMedia = mDbUtils.getMaxCommentMedia(mAlbum.getG_album_id());
        if(lastMedia != null)
        intent.putExtra("album_comment_media", lastMedia);
        intent.putExtra("album_title", mAlbum.getTitle());
        intent.putExtra("album_describe", mAlbum.getText());
        mContext.startActivity(intent);
    }

    /**
     * Cached on each row's tag by getView.
     */
    static class ViewHolder {
        //videoView 和 photoView

        AlbumViewPager album;

        ImageView mCollection;//收藏相册

        //标题
        TextView title;
        //时间
        TextView time;
        //评论个数
        TextView comment_count;
        //photo 照片总数
        TextView photo_count;

        TextView mTextDescription;


    }

    /**
     * 刷新Media状态
     * @param mMedia
     */
    public void updateMedia(Media mMedia) {
        // If no id matches, mid is left at the last probed index, and the contains check below
        // then decides whether anything changes. No redraw is triggered here.
        if (mMedia != null && !mAllAlbums.isEmpty()) {
            int low = 0;
            int high = mAllAlbums.size() - 1;
            int media_albumId = mMedia.getG_album_id();
            int mid = 0;
            // Larger ids sit to the left. E.g. with ids 30, 20, 10 and a media id of 25, the
            // probes hit 20 then 30 and stop, leaving mid on the album with id 30.
            while (low <= high) {
                mid = (low + high) / 2;
                if (media_albumId > mAllAlbums.get(mid).getG_album_id()) {
                    high = mid - 1;
                } else if (media_albumId < mAllAlbums.get(mid).getG_album_id()) {
                    low = mid + 1;
                } else {
                    break;
                }
            }

            Album album = mAllAlbums.get(mid);
            // Media equality picks the last matching entry; a false pickable is what
            // initViewByPhotoOrView shows as the collected icon.
            if (album != null && album.data.contains(mMedia)){
                int index = album.data.lastIndexOf(mMedia);
                album.data.get(index).setPickable(false);
            }
        }

    }

    /**
     * Same search as updateMedia. Only an album with the media's id is updated.
     */
    public void updateVideoMedia(Media mMedia, AlbumDbUtils mAlbumDbUtils) {
        if (mMedia != null && !mAllAlbums.isEmpty()) {
            int low = 0;
            int high = mAllAlbums.size() - 1;
            int media_albumId = mMedia.getG_album_id();
            int mid = 0;
            while (low <= high) {
                mid = (low + high) / 2;
                if (media_albumId > mAllAlbums.get(mid).getG_album_id()) {
                    high = mid - 1;
                } else if (media_albumId < mAllAlbums.get(mid).getG_album_id()) {
                    low = mid + 1;
                } else {
                    break;
                }
            }
            Album album = mAllAlbums.get(mid);
            // The id test rejects the album left by a failed search. Only the first media is
            // marked and written back through the media db utils, and the list is not redrawn
            // here.
            if(album != null && album.getG_album_id() == media_albumId && album.data.size() > 0){
                album.data.get(0).setPickable(false);
                //更新数据库数据
                mAlbumDbUtils.getMediaUtils().updateMedia(album.data.get(0));
            }
        }
    }

    /**
     * 时间的比较器
     */
    public class TimeComparator implements Comparator<Album> {

        @Override
        public int compare(Album lhs, Album rhs) {
            // Newer created_at sorts first, e.g. 200 before 100; a null album or time compares as
            // equal.
            int cmp = 0;
            if (lhs == null || rhs == null)
                return cmp;
            if(lhs.getCreated_at() != null && rhs.getCreated_at() != null){
                if (lhs.getCreated_at() > rhs.getCreated_at()) {
                    cmp = -1;
                } else if (lhs.getCreated_at() < rhs.getCreated_at()) {
                    cmp = 1;
                }
            }
            return cmp;
        }

    }

    /**
     * An equal album already in the list is replaced by the given instance, so its new field
     * values show; otherwise the album is just added, and then the whole list is re-sorted.
     */
    public void collectAlbumRefresh(Album mAlbum) {
        if(mAllAlbums != null && mAllAlbums.size() > 0){
            if(mAllAlbums.contains(mAlbum)){
                int lastindex = mAllAlbums.lastIndexOf(mAlbum);
                mAllAlbums.remove(lastindex);
            }
            mAllAlbums.add(mAlbum);
        }else {
            mAllAlbums.add(mAlbum);
        }
        Collections.sort(this.mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * 刷新相册的总评论数
     * @param album
     */
    public void refreshAlbumDiscusses(Album album) {
        // The lookup and update run in onPostExecute on the UI thread, where
        // notifyDataSetChanged is called.
        new ComentCountRefreshTask().execute(album);
    }

    class ComentCountRefreshTask extends AsyncTask<Album, Void, Void> {
        private Album mSource;

        @Override
        protected Void doInBackground (Album...albums)
        {
            // Only the first album passed to execute is kept.
            mSource = albums[0];
            return null;
        }
        @Override
        protected void onPostExecute (Void aVoid)
        {
            super.onPostExecute(aVoid);
            // If no album has this id, nothing is updated, but the list is still redrawn.
            Album mAlbum = getAlbumByAlbumId(mSource.getG_album_id());
            if(mAlbum != null){
                mAlbum.setTotal_discussions(mSource.getTotal_discussions());
            }
            notifyDataSetChanged();
        }

        private Album getAlbumByAlbumId(int gAlbumId) {

            Album album = null ;
            synchronized (mAllAlbums) {
                // Same search as updateMedia, but a missing id returns null instead of the last
                // probed album.
                int low = 0;
                int high = mAllAlbums.size() - 1;
                int mid = 0;
                while (low <= high) {
                    mid = (low + high) / 2;
                    if (gAlbumId > mAllAlbums.get(mid).getG_album_id()) {
                        high = mid - 1;
                    } else if (gAlbumId < mAllAlbums.get(mid).getG_album_id()) {
                        low = mid + 1;
                    } else {
                        album = mAllAlbums.get(mid);
                        break;
                    }
                }
            }

            return album;
        }
    }

    public void collectionVideo(Album mAlbum) {
        // Only the album's first media is collected; an album with no media does nothing.
        if(mAlbum.data != null && mAlbum.data.size() > 0){
            Media mMedia = mAlbum.data.get(0);
            // TreeMap keeps the request parameters ordered by key.
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("g_media_id", mMedia.getG_media_id()+"");
            params.put("type", "video");
            AppContext.getInstance().mNetManager.sendGetRequest("album/set_kid",params);
            Bundle bundle=new Bundle();
            bundle.putInt("album_id", mAlbum.getG_album_id());
            // The broadcast carries the album's global id under "album_id".
            AppContext.getInstance().sendBroadcast("collection_video_id",1048581,bundle);
        }
    }
}
