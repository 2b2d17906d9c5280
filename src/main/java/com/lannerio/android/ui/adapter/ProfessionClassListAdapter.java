/*
 * Shows media albums as rows with cover, text and title, kept in descending album-id order by
 * TimeComparator. Data arrives by setAlbumList, which swaps in the caller's list without sorting,
 * or by appendAlbum and appendAlbumList, which skip albums already present and re-sort, the list
 * form also refreshing the view. getSmallestMediaId reports the lowest positive id present, and
 * clear empties the list in place.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.db.jz.MediaAlbumDbUtils;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 专业班级列表适配器
 */

public class ProfessionClassListAdapter extends BaseAdapter {

    private ImageLoader mImageLoader;
    
    private MediaAlbumDbUtils mDbUtils;
    
    /**
     * setAlbumList may swap this for any list, including null, which getCount and getItem
     * tolerate.
     */
    public List<MediaAlbum> mAllMediaAlbums = new ArrayList<MediaAlbum>();
    
    private TimeComparator mTimeComparator;

    
    public Context mContext;
    public LayoutInflater mLayoutInflater;

    /**
     * Orders albums by descending cp_media_album_id; if either album or either id is null the pair
     * compares as equal. For ids 12 and 30 compare returns 1, so the album with 30 sorts first.
     */
    public class TimeComparator implements Comparator<MediaAlbum> {

        @Override
        public int compare(MediaAlbum album1, MediaAlbum album2) {

            int newarg = 0;
            if (album1 != null && album2 != null) {
                
                Long albumId1 = album1.getCp_media_album_id();
                Long albumId2 = album2.getCp_media_album_id();
                
                if (null == albumId1 || null == albumId2) {
                    return newarg;
                }

                if (albumId1.longValue() > albumId2.longValue()) {
                    newarg = -1;
                } else if (albumId1.longValue() < albumId2.longValue()) {
                    newarg = 1;
                }
            }

            return newarg;
        }
    }
    

    public ProfessionClassListAdapter(Context context, ImageLoader imageloader) {
        mContext = context;
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.mImageLoader = imageloader;
        mDbUtils = new MediaAlbumDbUtils();
        mTimeComparator = new TimeComparator();
        Collections.sort(mAllMediaAlbums, mTimeComparator);
    }

    public ProfessionClassListAdapter(Context context, ImageLoader imageloader,
            boolean isAlbumBrowserOperate) {
        this(context, imageloader);
    }

    @Override
    public int getCount() {
        return mAllMediaAlbums != null ? mAllMediaAlbums.size() : 0;
    }

    @Override
    public MediaAlbum getItem(int position) {
        // Returns null for a null or empty list instead of throwing; getView then returns a null
        // view for that position.
        return mAllMediaAlbums != null && mAllMediaAlbums.size() > 0 ? mAllMediaAlbums.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaAlbum mediaAlbum = getItem(position);
        View view = null;

        if (mediaAlbum != null) {
            ViewHolder viewholder;
            if (convertView == null) {
                view = mLayoutInflater.inflate(R.layout.jz_listitem_professionalclass, null);
                viewholder = new ViewHolder();
                viewholder.cover = (ImageView) view.findViewById(R.id.pc_cover);
                viewholder.author = (TextView) view.findViewById(R.id.pc_author);
                viewholder.title = (TextView) view.findViewById(R.id.pc_title);
                view.setTag(viewholder);
            } else {
                view = convertView;
                viewholder = (ViewHolder) view.getTag();
            }

            if (!TextUtils.isEmpty(mediaAlbum.cover_image)) {
                mImageLoader.get(mediaAlbum.cover_image, viewholder.cover);
            }

            if (!TextUtils.isEmpty(mediaAlbum.getText())) {
                viewholder.author.setText(mediaAlbum.getText());
            }

            if (!TextUtils.isEmpty(mediaAlbum.getTitle())) {
                viewholder.title.setText(mediaAlbum.getTitle());
            }
        }

        return view;
    }

    /**
     * Swaps in the caller's list as it is, without sorting or copying, and refreshes the view.
     */
    public void setAlbumList(List<MediaAlbum> list) {
        this.mAllMediaAlbums = list;
        this.notifyDataSetChanged();
    }

    /**
     * 逐个添加数据，再按 ID 降序排序
     */
    public void appendAlbumList(List<MediaAlbum> list) {
        // appendAlbum sorts after each insertion; notifyDataSetChanged runs once for the whole
        // batch rather than once per album.
        for (MediaAlbum ma : list) {
            appendAlbum(ma);
        }
        Collections.sort(mAllMediaAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * Skips an album already present by equals, otherwise inserts it at the front and re-sorts by
     * descending id. It does not refresh the view, so a single call needs notifyDataSetChanged
     * from the caller.
     */
    public void appendAlbum(MediaAlbum mediaAlbum) {
        if (!mAllMediaAlbums.contains(mediaAlbum)) {
            mAllMediaAlbums.add(0, mediaAlbum);
            Collections.sort(mAllMediaAlbums, mTimeComparator);
        }
    }

    static class ViewHolder {

        ImageView cover;

        TextView author;

        TextView title;

    }

    /**
     * Returns the smallest positive album id in the list, or 0 if there is none.
     */
    public long getSmallestMediaId() {
        // Zero means nothing found yet, so the first positive id is taken whatever its size, and
        // null, zero or negative ids are skipped. For ids [5, null, 3, 0, 8] the value becomes 5,
        // then 3, and 8 is larger, so 3 is returned.
        long oldestmediaId = 0;
        int count = mAllMediaAlbums.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (mAllMediaAlbums.get(i).getCp_media_album_id() != null
                        && (oldestmediaId > mAllMediaAlbums.get(i).getCp_media_album_id() || oldestmediaId == 0)
                        && mAllMediaAlbums.get(i).getCp_media_album_id() > 0) {
                    oldestmediaId = mAllMediaAlbums.get(i).getCp_media_album_id();
                }
            }
        }
        return oldestmediaId;
    }
    
    /**
     * Empties the current list in place, which also empties a list earlier passed to setAlbumList,
     * and does not refresh the view.
     */
    public void clear() {
        if(mAllMediaAlbums.size() > 0) {
            mAllMediaAlbums.clear();
        }
    }
}
