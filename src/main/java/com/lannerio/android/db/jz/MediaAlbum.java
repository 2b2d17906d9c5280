/*
 * Holds one media album and its track list, serializable and with non-null defaults for every
 * field when built with no arguments. Tracks live in data. resetMediaAlbumId copies the album id
 * into them, and the playing track, the next-track lookup and the total duration are all worked
 * out over that same list. Equality and hash code rest on cp_media_album_id alone.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class MediaAlbum implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Defaults to "audio", the same value the schema upgrade writes into existing rows.
     */
    private String media_type = "audio";
    
    public Long cp_media_album_id = 0L;
    /**
      封面图片地址
      */
    public String cover_image = "";
    /**
     媒体文件标题
    */
    public String title = "" ;
    /**
      媒体文件描述
    */
    public String text = "";
    /**
     作者
     */
    public String author = "";
    /**
     线上状态
     */
    public Integer online = 0;
    
    public Integer draft = 0 ;
    /**
      是否免费
    */
    public Integer free = 0;
    /**
      价格等级
    */
    public Integer price_level = 0;
    /**
      更新时间
    */
    public Integer updated_at = 0;
    
    /**
     * No constructor sets this list; callers fill it, and the track methods below treat null and
     * empty alike.
     */
    public List<MediaAlbumTrack> data;
    
    public MediaAlbum() {
    }
    
    public MediaAlbum(Long cp_media_album_id) {
        this.cp_media_album_id = cp_media_album_id;
    }
    
    public MediaAlbum(Long cp_media_album_id, String cover_image, String title, String text, String media_type, String author, Integer online, Integer draft, Integer free, Integer price_level, Integer updated_at) {
        this.cp_media_album_id = cp_media_album_id;
        this.cover_image = cover_image;
        this.title = title;
        this.text = text;
        this.media_type = media_type;
        this.author = author;
        this.online = online;
        this.draft = draft;
        this.free = free;
        this.price_level = price_level;
        this.updated_at = updated_at;
    }
    
    public Long getCp_media_album_id() {
        return cp_media_album_id;
    }
    public void setCp_media_album_id(Long cp_media_album_id) {
        this.cp_media_album_id = cp_media_album_id;
    }
    public String getCover_image() {
        return cover_image;
    }
    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getMedia_type() {
        return media_type;
    }
    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public Integer getOnline() {
        return online;
    }
    public void setOnline(Integer online) {
        this.online = online;
    }
    public Integer getDraft() {
        return draft;
    }
    public void setDraft(Integer draft) {
        this.draft = draft;
    }
    public Integer getFree() {
        return free;
    }
    public void setFree(Integer free) {
        this.free = free;
    }
    public Integer getPrice_level() {
        return price_level;
    }
    public void setPrice_level(Integer price_level) {
        this.price_level = price_level;
    }
    public Integer getUpdated_at() {
        return updated_at;
    }
    public void setUpdated_at(Integer updated_at) {
        this.updated_at = updated_at;
    }
    
    /**
     * Copies this album's id into every track, so each track refers to this album.
     */
    public void resetMediaAlbumId() {
        if (data != null && data.size() > 0) {
            for (MediaAlbumTrack albumTrack : data) {
                albumTrack.cp_media_album_id = cp_media_album_id;
            }
        }
    }
    @Override
    public boolean equals(Object o) {
        // Two albums are equal only when both ids are non-null and hold the same long value; an
        // album with a null id equals only itself.
        boolean result = false;
        if (o != null) {
            if (o == this) {
                result = true;
            } else if (o instanceof MediaAlbum) {
                MediaAlbum album = (MediaAlbum) o;
                if (album.getCp_media_album_id() != null && getCp_media_album_id() != null
                        && (album.getCp_media_album_id().longValue() == getCp_media_album_id().longValue())) {
                    result = true;
                }
            }
        }
        return result;
    }
    @Override
    public int hashCode() {
        // Uses the id cut to an int, so albums that are equal by id share a hash code.
        return getCp_media_album_id().intValue();
    }
    
    /**
     * Set through setCurrentPlayingTrack; null means no track is current.
     */
    public MediaAlbumTrack mCurrenAlbumTrack = null;
    
    public MediaAlbumTrack getCurrentPlayingTrack() {
        return mCurrenAlbumTrack;
    }
    
    public void setCurrentPlayingTrack(MediaAlbumTrack playingtrack) {
        mCurrenAlbumTrack = playingtrack;
    }
    
    /**
     * Clears the per-track playing flag on every track but leaves mCurrenAlbumTrack as it was.
     */
    public void resetPlayStatus() {
        if (data != null && data.size() > 0) {
            Iterator<MediaAlbumTrack> iterator = data.iterator();
            while (iterator.hasNext()) {
                MediaAlbumTrack track = iterator.next();
                track.isCurrentPlayingTrack = false;
            }
        }
    }

    public MediaAlbumTrack getNextTrack() {
        MediaAlbumTrack track = getCurrentPlayingTrack();
        
        MediaAlbumTrack nextTrack = null;
        if (track != null) {
            if (data != null && data.size() > 0) {
                // Example with three tracks: a current track at index 1 gives index 2, and one at
                // index 2 gives null. A track not in the list gives -1, so index 0 is returned.
                int pos = data.indexOf(track);
                if (pos < data.size() -1) {// not the last track
                   
                    nextTrack = data.get(pos+1);
                }
            } 
        } else {
            // With no current track, the first track is returned.
            if (data != null && data.size() > 0) {
                nextTrack = data.get(0);
            }
        }
        
        return nextTrack;
    }

    public int getTotalDuration() {
        // Sums the track durations; null data gives 0.
        int duration = 0;
        if (data != null) {
            for (MediaAlbumTrack track : data) {
                duration += track.duration;
            }
        }
        return duration;
    }

}
