/*
 * Stores Album rows through the common session's AlbumDao and hands media to its own MediaDbUtils.
 * Each album it returns has its data list filled from media queries. Rows are split by the owned
 * value (private or public). Server ids drive paging, in pages of up to five, highest id first.
 * The first private page is prefixed with local albums not yet uploaded. The constructor reads the
 * DB manager from the app singleton, so that manager must already be set up.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.utils.LogUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlbumDbUtils {

	private static final String TAG = "AlbumDbUtils";
	private AlbumDao mAlbumDao;
	/**
	 * Created per instance and exposed through getMediaUtils, so callers share the same media
	 * helper.
	 */
	private MediaDbUtils mMediaUtils;

	public AlbumDbUtils() {
		LogUtils.d(TAG, "AppContext.getInstance().mDbManager"
				+ AppContext.getInstance().mDbManager);
		LogUtils.d(
				TAG,
				"AppContext.getInstance().mDbManager.CommonDaoSession"
						+ AppContext.getInstance().mDbManager
								.getCommonDaoSession());
		this.mAlbumDao = AppContext.getInstance().mDbManager
				.getCommonDaoSession().getAlbumDao();
		this.mMediaUtils = new MediaDbUtils();
	}

	/*
	 * 插入album
	 */
	public void insertAlbum(Album album) {
		insertAlbum(album, false);
	}

	/**
	 * Lookup order: first the server id, then the client id if it is positive, among albums with
	 * the same owned value (private or public). Both null and empty results mean not found. Only
	 * then is the album inserted; an existing row is not updated. Media are inserted either way.
	 * Synchronized so the check and the insert do not interleave on this instance.
	 */
	public synchronized void insertAlbum(Album album, boolean isIncludeMedia) {
		if (album != null) {
			// Runs before the lookups and the media inserts so that every media row takes the
			// album's server id.
			album.resetGalbumId();

			// 根据Id 判断、检索 数据是否存在
			boolean isPrivate = !Album.OWNED_PUBLIC.equals(album.getOwned());
			List<Album> albums = queryAlbumByGlobalId(album.getG_album_id(),
					isPrivate);
			if (albums != null && albums.size() == 0
					&& album.getClient_album_id().intValue() > 0) {
				albums = queryAlbumByClientId(album.getClient_album_id(), isPrivate);
			}
			if (albums != null && albums.size() == 0 || albums == null) {
				this.mAlbumDao.insert(album);
			}
			// 如果存在则不再添加到数据库

			if (album.data != null && album.data.size() > 0) {
				for (Media media : album.data) {
					mMediaUtils.insertMedia(media);
				}
			}
		}
	}

	/**
	 * notEq(0) means a server id of 0 never matches, so an album with only a local id reaches the
	 * client-id lookup.
	 */
	public List<Album> queryAlbumByGlobalId(int g_album_id, boolean isPrivate) {
		QueryBuilder<Album> qb = mAlbumDao
				.queryBuilder()
				.where(AlbumDao.Properties.G_album_id.eq(g_album_id),
						AlbumDao.Properties.G_album_id.notEq(0),
						AlbumDao.Properties.Owned.eq(isPrivate ? Album.OWNED_PRIVATE
								: Album.OWNED_PUBLIC));
		List<Album> allalbums = qb.list();
		for (Album album : allalbums) {
			album.data = mMediaUtils.queryMediaByAlbumGlobalId(g_album_id);
		}
		return allalbums;
	}

	/**
	 * gt(0) excludes 0 and negative client ids. Each result's data is replaced by the media stored
	 * under that client id.
	 */
	public List<Album> queryAlbumByClientId(int client_album_id,
			boolean isPrivate) {
		QueryBuilder<Album> qb = mAlbumDao
				.queryBuilder()
				.where(AlbumDao.Properties.Client_album_id.eq(client_album_id),
						AlbumDao.Properties.Client_album_id.gt(0),
						AlbumDao.Properties.Owned.eq(isPrivate ? Album.OWNED_PRIVATE
								: Album.OWNED_PUBLIC));
		List<Album> allalbums = qb.list();
		for (Album album : allalbums) {
			album.data = mMediaUtils.queryMediaByAlbumClientId(client_album_id);
		}
		return allalbums;

	}

	public void updateAlbumt(Album album) {
		mAlbumDao.update(album);
	}

	/*
	 * 获取全局Album Id最大的那个Album
	 */

	public Album queryMaxGlobalIdAlbum(boolean isPrivate) {
		List<Album> maxalbum = mAlbumDao
				.queryBuilder()
				.where(AlbumDao.Properties.Owned.eq(isPrivate ? Album.OWNED_PRIVATE
						: Album.OWNED_PUBLIC))
				.orderDesc(AlbumDao.Properties.G_album_id).limit(1).list();
		if (maxalbum.size() > 0) {
			return maxalbum.get(0);
		}
		return null;

	}

	/*
	 * 获取数据库最大的GlobalId
	 */
	public int getMaxGlobalId(boolean isPrivate) {
		Album album = queryMaxGlobalIdAlbum(isPrivate);
		if (album != null) {
			return album.getG_album_id();
		}
		return 0;

	}

	/**
	 * 分页获取Album
	 * 
	 * @param globalId
	 * @param isincludeself
	 * @param isFirstPage
	 * @param isPrivate
	 * @return
	 */
	public List<Album> getNextPageAlbmsByGlobalId(int globalId,
			boolean isincludeself, boolean isFirstPage, boolean isPrivate) {

		// The limit of five applies only to server albums; the local, not-yet-uploaded albums come
		// on top of them.
		List<Album> allalbums = new ArrayList<Album>();
		if (isFirstPage && isPrivate) {
			List<Album> localunuploadalbums = queryAlbumByStatusLocal();
			if (localunuploadalbums != null && localunuploadalbums.size() > 0) {
				allalbums.addAll(localunuploadalbums);
			}
		}

		// Inclusive vs exclusive start: with globalId 20, including self begins at 20, otherwise
		// below 20.
		if (isincludeself) {
			allalbums
					.addAll(mAlbumDao
							.queryBuilder()
							.where(AlbumDao.Properties.G_album_id.le(globalId),
									AlbumDao.Properties.G_album_id.gt(0),
									AlbumDao.Properties.Owned
											.eq(isPrivate ? Album.OWNED_PRIVATE
													: Album.OWNED_PUBLIC))
							.orderDesc(AlbumDao.Properties.G_album_id,
									AlbumDao.Properties.Created_at).limit(5).list());
		} else {
			allalbums
					.addAll(mAlbumDao
							.queryBuilder()
							.where(AlbumDao.Properties.G_album_id.lt(globalId),
									AlbumDao.Properties.G_album_id.gt(0),
									AlbumDao.Properties.Owned
											.eq(isPrivate ? Album.OWNED_PRIVATE
													: Album.OWNED_PUBLIC))
							.orderDesc(AlbumDao.Properties.G_album_id,
									AlbumDao.Properties.Created_at).limit(5).list());
		}

		for (Album album : allalbums) {
			// Only albums with a server id reload their media here; local ones keep the media
			// loaded by client id.
			if (album.getG_album_id() != null && album.getG_album_id() > 0) {
				album.data = mMediaUtils.queryMediaByAlbumGlobalId(album
						.getG_album_id());
			}
		}
		return allalbums;

	}

	/**
	 * 拉取所有的Album数据
	 * 
	 * @param globalId
	 * @return
	 */
	public List<Album> getAllDataGtGlobalId(int globalId) {
		List<Album> allalbums = new ArrayList<Album>();

		allalbums
				.addAll(mAlbumDao
						.queryBuilder()
						.where(AlbumDao.Properties.G_album_id.gt(globalId),
								AlbumDao.Properties.Owned.eq(Album.OWNED_PUBLIC))
						.orderDesc(AlbumDao.Properties.G_album_id,
								AlbumDao.Properties.Created_at).list());
		for (Album album : allalbums) {
			if (album.getG_album_id() != null && album.getG_album_id() > 0) {
				album.data = mMediaUtils.queryMediaByAlbumGlobalId(album
						.getG_album_id());
			}
		}
		return allalbums;
	}

	/**
	 * 获取第一页的成长相册
	 * 
	 * @param isPrivate
	 * @return
	 */
	public List<Album> getFirstPageAlbums(boolean isPrivate) {
		// The first page starts from the highest stored server id, inclusively.
		return getNextPageAlbmsByGlobalId(getMaxGlobalId(isPrivate), true,
				true, isPrivate);

	}

	/**
	 * 批量插入Album
	 * 
	 * @param allbums
	 */
	public void batchInertAlbum(List<Album> allbums) {

		if (allbums != null && allbums.size() > 0) {
			for (Album album : allbums) {
				album.resetGalbumId();
				insertAlbum(album, true);
			}
		}

	}

	public void deleteAlbum(Album album) {
		mAlbumDao.delete(album);
	}

	public MediaDbUtils getMediaUtils() {
		return mMediaUtils;
	}

	/**
	 * 状态为本地创建或者上传相册信息，没有上传成功
	 * 
	 * @return
	 */
	public List<Album> queryAlbumByStatusLocal() {
		QueryBuilder<Album> qb = mAlbumDao
				.queryBuilder()
				.where(AlbumDao.Properties.Client_album_id.notEq(0),
						AlbumDao.Properties.Status.eq(0));
		List<Album> allalbums = qb.list();
		for (Album album : allalbums) {
			album.data = mMediaUtils.queryMediaByAlbumClientId(album
					.getClient_album_id());
		}
		return allalbums;

	}

	/**
	 * 删除正在上传，或者没有本地属性的Album
	 */
	public void deleteUnUploadingAlbum() {
		// Matches rows with client id 0 or status 1. For each row, deleteMediaById is first called
		// with the album's server id, then the album row is removed.
		QueryBuilder<Album> qb = mAlbumDao.queryBuilder().whereOr(
				AlbumDao.Properties.Client_album_id.eq(0),
				AlbumDao.Properties.Status.eq(1));
		List<Album> allalbums = qb.list();
		for (Album album : allalbums) {
			mMediaUtils.deleteMediaById(album.getG_album_id());
			mAlbumDao.delete(album);
		}

	}
}
