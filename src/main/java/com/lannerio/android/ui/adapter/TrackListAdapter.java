/*
 * Backs a list of album tracks and keeps them sorted ascending by track id with TimeComparator
 * whenever tracks are replaced or appended. Each row shows a title, a duration and a play button.
 * getView reuses rows through ViewHolder and puts the row's track in the play button's tag, so the
 * shared onClick can pass the album and that track to MediaPlayManager. setAlbumTrackList and
 * appendAlbumList call notifyDataSetChanged. appendAlbum and clear change the list without
 * notifying, so their callers must refresh the view themselves.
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
import com.lannerio.android.db.jz.MediaAlbumTrack;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackListAdapter extends BaseAdapter implements View.OnClickListener {

    public Context mContext;
    public LayoutInflater mLayoutInflater;
    public List<MediaAlbumTrack> mAllMediaAlbumTracks = new ArrayList<MediaAlbumTrack>();
    private TimeComparator mTimeComparator;
    private ImageLoader mImageLoader;
    private static final String MEDIA_TYPE_AUDIO = "audio";
    private static final String MEDIA_TYPE_VIDEO = "video";
    private MediaAlbum mMediaAlbum;

    public TrackListAdapter(Context context, ImageLoader imageLoader, MediaAlbum album) {
        this.mContext = context;
        // mLayoutInflater stays null when no context is given, and getView inflates new rows with
        // it.
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.mImageLoader = imageLoader;
        mTimeComparator = new TimeComparator();
        mMediaAlbum = album;
        Collections.sort(mAllMediaAlbumTracks, mTimeComparator);
    }

    @Override
    public int getCount() {
        return mAllMediaAlbumTracks != null ? mAllMediaAlbumTracks.size() : 0;
    }

    @Override
    public MediaAlbumTrack getItem(int position) {
        // An empty list gives null, which getView turns into a null row; a position past the end
        // of a non-empty list throws from List.get.
        return mAllMediaAlbumTracks != null && mAllMediaAlbumTracks.size() > 0 ? mAllMediaAlbumTracks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        MediaAlbumTrack mediaAlbumTrack = getItem(position);
        if (mediaAlbumTrack == null) {
            return null;
        }
        // A recycled row already carries its ViewHolder in its tag, so findViewById and the click
        // listener are set up only when a row is first inflated.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.jz_listitem_track, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.track_title);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.track_dur);
            viewHolder.play = (ImageView) convertView.findViewById(R.id.track_play);
            viewHolder.play.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the audio and video types set the button's visibility; any other type keeps
        // whatever a reused row had.
        if (MEDIA_TYPE_VIDEO.equals(mediaAlbumTrack.getMedia_type())) {
            viewHolder.play.setVisibility(View.GONE);
        } else if (MEDIA_TYPE_AUDIO.equals(mediaAlbumTrack.getMedia_type())) {
            viewHolder.play.setVisibility(View.VISIBLE);
        }

        // Every row's button shares this adapter as its listener, so the tag is how onClick knows
        // which track was tapped.
        viewHolder.play.setTag(mediaAlbumTrack);

        // The pause icon is shown for the track flagged as currently playing, and the play icon
        // for every other track.
        viewHolder.play.setImageResource(mediaAlbumTrack.isCurrentPlayingTrack ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);

        if (mediaAlbumTrack.duration != null) {
            UIUtils.setTime(viewHolder.duration, mediaAlbumTrack.duration, mContext);
        }

        if (!TextUtils.isEmpty(mediaAlbumTrack.getTitle())) {
            viewHolder.title.setText(mediaAlbumTrack.getTitle());
        }
        return convertView;
    }

    /**
     * The caller's list is adopted as it is and sorted in place, so the caller sees its own list
     * reordered and later appends go into it.
     */
    public void setAlbumTrackList(List<MediaAlbumTrack> newDatas) {
        mAllMediaAlbumTracks = newDatas;
        Collections.sort(mAllMediaAlbumTracks, mTimeComparator);
        notifyDataSetChanged();
    }

    public void appendAlbumList(List<MediaAlbumTrack> newDatas) {
        for (MediaAlbumTrack mediaAlbumTrack : newDatas) {
            appendAlbum(mediaAlbumTrack);
        }
        Collections.sort(mAllMediaAlbumTracks, mTimeComparator);
        notifyDataSetChanged();
    }

    public void appendAlbum(MediaAlbumTrack post) {
        // Duplicates are detected with the track's equals, and known tracks are skipped. The
        // insert position does not matter because the sort right after puts the list back in id
        // order.
        if (!mAllMediaAlbumTracks.contains(post)) {
            mAllMediaAlbumTracks.add(0, post);
            Collections.sort(mAllMediaAlbumTracks, mTimeComparator);
        }
    }

    public void clear() {
        // Nothing is notified here, so the view keeps showing old rows until the next refresh.
        if (mAllMediaAlbumTracks.size() > 0) {
            mAllMediaAlbumTracks.clear();
        }
    }

    /**
     * Caches a row's three child views in the row's tag, so rebinding a row needs no lookups.
     */
    static class ViewHolder {
        TextView title;
        ImageView play;
        TextView duration;
    }

    /**
     * Sorts ascending by id. For example, ids 5 and 3 give 1, so 3 comes first. A null track or a
     * null id sorts after every track with an id, and such entries compare as equal to each other.
     */
    public class TimeComparator implements Comparator<MediaAlbumTrack> {

        @Override
        public int compare(MediaAlbumTrack mediaTrack1, MediaAlbumTrack mediaTrack2) {
            int result = 0;
            boolean hasId1 = mediaTrack1 != null && mediaTrack1.getCp_media_track_id() != null;
            boolean hasId2 = mediaTrack2 != null && mediaTrack2.getCp_media_track_id() != null;
            if (hasId1 != hasId2) {
                result = hasId1 ? -1 : 1;
            } else if (hasId1) {
                // Ids are compared by value, so two tracks with the same id give 0 and keep their
                // relative order under Collections.sort.
                if (mediaTrack1.getCp_media_track_id() > mediaTrack2.getCp_media_track_id()) {
                    result = 1;
                } else if (mediaTrack1.getCp_media_track_id() < mediaTrack2.getCp_media_track_id()) {
                    result = -1;
                }
            }
            return result;
        }

    }



    @Override
    public void onClick(View v) {
        // Only the play button is handled; its tag was set to the row's track in getView.
        switch (v.getId()) {
            case R.id.track_play:
                MediaAlbumTrack track = (MediaAlbumTrack) v.getTag();
                MediaPlayManager.getInstance().play(mMediaAlbum, track);
                break;
            default:
                break;
        }
    }
}
