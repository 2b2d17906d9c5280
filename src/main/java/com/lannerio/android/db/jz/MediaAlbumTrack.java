/*
 * Holds one track of a media album, both as a serializable value object and as the row type that
 * MediaAlbumTrackDao reads and writes. The field defaults apply only with the no-argument and
 * one-argument constructors, because the full constructor sets every stored column in the DAO's
 * column order. cp_media_album_id links the track to its album for lookups by album.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

public class MediaAlbumTrack  implements Serializable{

	private static final long serialVersionUID = 1L;
	public Long cp_media_track_id = 0L;
	public String title = "";
	public Integer duration = 0;
	public String audio_url = "";
	public String video_url = "";
	public String media_type = "audio";
	public Integer play_times = 0;
	public Integer updated_at = 0;
	public Long cp_media_album_id = 0L;///MediaAlbum 外键
	/**
	 * Not a column: the DAO never binds or reads this field, so it does not survive a round trip
	 * through the database.
	 */
	public boolean isCurrentPlayingTrack = false;

    /**
     * Argument order follows the table's columns, with media_type before video_url; readEntity in
     * the DAO depends on this order.
     */
    public MediaAlbumTrack(Long cp_media_track_id, String title, Integer duration, String audio_url, String media_type, String video_url,
            Integer play_times, Integer updated_at, Long cp_media_album_id) {
        this.cp_media_track_id = cp_media_track_id;
        this.title = title;
        this.duration = duration;
        this.audio_url = audio_url;
        this.media_type = media_type;
        this.video_url = video_url;
        this.play_times = play_times;
        this.updated_at = updated_at;
        this.cp_media_album_id = cp_media_album_id;
    }

    public MediaAlbumTrack() {
    }

    public MediaAlbumTrack(Long cp_media_track_id) {
        this.cp_media_track_id = cp_media_track_id;
    }

    public Long getCp_media_track_id() {
        return cp_media_track_id;
    }

    public void setCp_media_track_id(Long cp_media_track_id) {
        this.cp_media_track_id = cp_media_track_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public Integer getPlay_times() {
        return play_times;
    }

    public void setPlay_times(Integer play_times) {
        this.play_times = play_times;
    }

    public Integer getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Integer updated_at) {
        this.updated_at = updated_at;
    }

    public Long getCp_media_album_id() {
        return cp_media_album_id;
    }

    public void setCp_media_album_id(Long cp_media_album_id) {
        this.cp_media_album_id = cp_media_album_id;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object == this)
        	sameSame = true;
        else if (object instanceof MediaAlbumTrack) {
            MediaAlbumTrack track = (MediaAlbumTrack) object;
            if (track.getCp_media_track_id() != null && this.getCp_media_track_id() != null) {
                sameSame = track.getCp_media_track_id().longValue() == this.getCp_media_track_id().longValue();
            }
        }

        return sameSame;
    }
}
