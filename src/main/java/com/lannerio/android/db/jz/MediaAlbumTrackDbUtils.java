/*
 * Wraps the track DAO with lookups by track id or by album id, plus insert and delete helpers that
 * skip a null argument. MediaAlbumDbUtils uses it to load, save and remove an album's tracks. The
 * DAO is taken from the application session once, when the object is constructed.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MediaAlbumTrackDbUtils {
	public MediaAlbumTrackDao mMediaAlbumTrackDao;
	public MediaAlbumTrackDbUtils()
	{
		mMediaAlbumTrackDao = AppContext.getInstance().mDbManager.getJzDaoSession().getMediaAlbumTrackDao();
	}
	public List<MediaAlbumTrack> queryMediaAlbumTrackById(long mediatrackId)
	{
		// Filtering on the primary key yields at most one track, and the list is empty when none
		// matches.
		QueryBuilder<MediaAlbumTrack> querybuilder = mMediaAlbumTrackDao.queryBuilder().where(MediaAlbumTrackDao.Properties.Cp_media_track_id.eq(mediatrackId)).orderAsc(MediaAlbumTrackDao.Properties.Cp_media_track_id);
		
		return querybuilder.list();
	}
	public List<MediaAlbumTrack> queryMediaAlbumTrackByMediaAlbumId(long mediaalbumId )
	{
		QueryBuilder<MediaAlbumTrack> querybuilder = mMediaAlbumTrackDao.queryBuilder().where(MediaAlbumTrackDao.Properties.Cp_media_album_id.eq(mediaalbumId)).orderAsc(MediaAlbumTrackDao.Properties.Cp_media_track_id);
		return querybuilder.list();
	}
	
	public void insertMediaAlbumTrack(MediaAlbumTrack track)
	{
		if (track != null)
			mMediaAlbumTrackDao.insertOrReplace(track);
	}
	public void deleteTrackById(long mediatrackId)
	{
		mMediaAlbumTrackDao.deleteByKey(mediatrackId);
	}
	/**
	 * insertOrReplace overwrites a stored track with the same id, so saving an album's tracks
	 * again updates them instead of failing on the key.
	 */
	public void bulkInsert (List<MediaAlbumTrack> tracks)
	{
		if (tracks != null && tracks.size() > 0)
			for (MediaAlbumTrack mediaAlbumTrack : tracks)
				mMediaAlbumTrackDao.insertOrReplace(mediaAlbumTrack);
				
	}
	public void deleteMediaTrack(MediaAlbumTrack track)
	{
		if (track == null) return;
		mMediaAlbumTrackDao.delete(track);
	}
	public void batchDelete(List<MediaAlbumTrack> alltracks)
	{
		if (alltracks != null && alltracks.size() > 0)
			for (MediaAlbumTrack mediaAlbumTrack : alltracks)
				deleteMediaTrack(mediaAlbumTrack);
	}
}
