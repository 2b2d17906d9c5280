/*
 * Reads and writes media albums in the local greenDAO store, and keeps each album's tracks in step
 * through a MediaAlbumTrackDbUtils helper. Both DAOs come from the application-wide session when
 * the object is constructed. The listing methods return ten rows at a time in descending order,
 * sorted by update time or by album id; to get a later page, the caller passes the last value of
 * the previous page. Writes and deletes act on the album row first and then on the track list held
 * in its data field.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MediaAlbumDbUtils {
	/**
	 * Row limit for each listing query: a later page returns at most ten rows below the cursor
	 * value.
	 */
	private static final int PAGESIZE = 10;

	private MediaAlbumDao mMediaAlbumDao;
	private MediaAlbumTrackDbUtils mMediaAlbumTrackDbUtils;
	
	public MediaAlbumDbUtils()
	{
		mMediaAlbumDao = AppContext.getInstance().mDbManager.getJzDaoSession().getMediaAlbumDao();
		mMediaAlbumTrackDbUtils = new MediaAlbumTrackDbUtils();
	}

	/**
	 * Returns the first album whose id matches, or null when none does. On a hit, the album's
	 * tracks are loaded into data, sorted by track id.
	 */
	public MediaAlbum queryMediaAlbumById(long mediaalbumId)
	{
		MediaAlbum mediaalbum = null;
		QueryBuilder<MediaAlbum> builder = mMediaAlbumDao.queryBuilder().where(MediaAlbumDao.Properties.Cp_media_album_id.eq(mediaalbumId));
		List<MediaAlbum> mediaalbums = builder.list();
		if (mediaalbums != null && mediaalbums.size() > 0)
		{
			mediaalbum = builder.list().get(0);
			mediaalbum.data =  mMediaAlbumTrackDbUtils.queryMediaAlbumTrackByMediaAlbumId(mediaalbum.cp_media_album_id); 
		}
		return mediaalbum;
	}
	/**
	 * When isFirst is true, updatetime is ignored and the ten most recently updated albums come
	 * back. Otherwise only rows strictly older than updatetime qualify: after a page ending at
	 * 500, passing 500 returns the next ten rows with updated_at below 500, and a row with exactly
	 * 500 is excluded.
	 */
	public List<MediaAlbum> queryMediaAlbumByUpatetime(int updatetime, boolean isFirst, boolean isincludetrack)
	{
		QueryBuilder<MediaAlbum> builder;
		List<MediaAlbum> allmedialbums;
		if (isFirst)
		{
			builder = mMediaAlbumDao.queryBuilder().limit(PAGESIZE).orderDesc(MediaAlbumDao.Properties.Updated_at);
		}
		else
		{
			builder = mMediaAlbumDao.queryBuilder().where(MediaAlbumDao.Properties.Updated_at.lt(updatetime)).limit(PAGESIZE).orderDesc(MediaAlbumDao.Properties.Updated_at);
		}
		allmedialbums = builder.list();
		if (isincludetrack)
		{
			for (MediaAlbum mediaAlbum : allmedialbums)
			{
				mediaAlbum.data =  mMediaAlbumTrackDbUtils.queryMediaAlbumTrackByMediaAlbumId(mediaAlbum.cp_media_album_id);
			}
		}
		return builder.list();
	}
	/**
	 * Pages the same way as the update-time variant, but keyed on album id: the first page takes
	 * the ten highest ids, and a later page takes the ten ids below mediaalbumId.
	 */
	public List<MediaAlbum> queryMediaAlbumByMediaAlbumId(long mediaalbumId, boolean isFirst, boolean isincludetrack)
	{
		QueryBuilder<MediaAlbum> builder;
		List<MediaAlbum> allmedialbums;
		if (isFirst)
		{
			builder = mMediaAlbumDao.queryBuilder().limit(PAGESIZE).orderDesc(MediaAlbumDao.Properties.Cp_media_album_id);
		}
		else
		{
			builder = mMediaAlbumDao.queryBuilder().where(MediaAlbumDao.Properties.Cp_media_album_id.lt(mediaalbumId)).limit(PAGESIZE).orderDesc(MediaAlbumDao.Properties.Cp_media_album_id);
		}
		allmedialbums = builder.list();
		if (isincludetrack)
		{
			for (MediaAlbum mediaAlbum : allmedialbums)
			{
				mediaAlbum.data =  mMediaAlbumTrackDbUtils.queryMediaAlbumTrackByMediaAlbumId(mediaAlbum.cp_media_album_id);
			}
		}
		return builder.list();
	}
	public List<MediaAlbum> queryFirstPageMediaAlbum()
	{
		// The 0 is never used, because isFirst skips the id filter.
		return queryMediaAlbumByMediaAlbumId(0, true, true);
	}
	
	public void insertMediaAlbum(MediaAlbum mediaalbum)
	{
		if (mediaalbum == null) return;
		mediaalbum.resetMediaAlbumId();
		mMediaAlbumDao.insertOrReplace(mediaalbum);
		mMediaAlbumTrackDbUtils.bulkInsert(mediaalbum.data);
	}
	
	public void bulkInsert(List<MediaAlbum> allmediaalbums)
	{
		if (allmediaalbums != null && allmediaalbums.size() > 0)
			for (MediaAlbum mediaalbum : allmediaalbums)
				insertMediaAlbum(mediaalbum);
	}
	
	/**
	 * Only the tracks already held in data are removed; tracks stored under this album but missing
	 * from that list stay in the table.
	 */
	public void deleteMediaAlbum(MediaAlbum mediaalbum)
	{
		if (mediaalbum == null) return;
		mMediaAlbumDao.delete(mediaalbum);
		mMediaAlbumTrackDbUtils.batchDelete(mediaalbum.data);
	}
	/**
	 * Returns 0 when the table is empty; otherwise returns the newest updated_at as an int.
	 */
	public int getLatestUpdteTime()
	{
		QueryBuilder<MediaAlbum> builder = mMediaAlbumDao.queryBuilder().limit(1).orderDesc(MediaAlbumDao.Properties.Updated_at);
		List<MediaAlbum> allmedias = builder.list();
		if (allmedias != null && allmedias.size() > 0)
			return allmedias.get(0).getUpdated_at().intValue();
		return 0;
	}
}
