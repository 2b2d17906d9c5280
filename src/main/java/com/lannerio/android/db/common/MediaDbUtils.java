/*
 * Wraps MediaDao for album media: inserts that skip duplicates, lookups by album or media id, and
 * deletes. An item counts as already stored only when all four ids match, global and client for
 * both the media and its album, and insertMedia checks this before inserting.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MediaDbUtils {

  private MediaDao mMediaDao;

  public MediaDbUtils() {
    mMediaDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getMediaDao();
  }

  /**
   * 插入数据
   */
  public void insertMedia(Media media) {
    // Media without a global id is never stored; the client and album ids are unboxed for the
    // lookup, so they must be non-null too.
    if (media != null && media.getG_media_id() != null) {
      List<Media> medias = queryMediaByGlobalIdAndClientId(media.getG_media_id(),
        media.getClient_media_id(), media.getG_album_id(), media.getClient_album_id());
      // When a match already exists it is left as it is, and the incoming fields are not written.
      if (medias == null || medias.size() <= 0) {
        mMediaDao.insert(media);
      }
    }
  }

  /**
   * 通过全局ID查询
   */
  public List<Media> queryMediaByAlbumGlobalId(int g_album_id) {
    QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.G_album_id.eq(g_album_id));
    return qb.list();
  }

  /**
   * 通过本地ID查询
   */
  public List<Media> queryMediaByAlbumClientId(int client_album_id) {
    QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.Client_album_id.eq(client_album_id));
    return qb.list();
  }

  /**
   * 同时通过全局ID和本地ID查询
   */
  public List<Media> queryMediaByGlobalIdAndClientId(int g_media_id, int client_media_id, int g_album_id, int client_album_id) {
    // The four conditions are ANDed, so each one must match.
    QueryBuilder<Media> qb = mMediaDao.queryBuilder()
      .where(MediaDao.Properties.Client_media_id.eq(client_media_id), MediaDao.Properties.G_media_id.eq(g_media_id),
        MediaDao.Properties.Client_album_id.eq(client_album_id), MediaDao.Properties.G_album_id.eq(g_album_id));
    return qb.list();
  }

  public List<Media> queryMediaByMediaGlobalId(int g_media_id) {
    QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.G_media_id.eq(g_media_id));
    return qb.list();
  }

  public List<Media> queryMediaByMediaClientId(int client_media_id) {
    QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.Client_media_id.eq(client_media_id));
    return qb.list();
  }

  public void updateMedia(Media media) {
    if (media != null) {
      mMediaDao.update(media);
    }
  }

  /**
   * 查找出评论数最高的图片
   */
  public Media getMaxCommentMedia(int g_album_id) {
    // Sorting by discussions in descending order with a limit of one returns the album's most
    // discussed item; ties get no further ordering.
    QueryBuilder<Media> qb = mMediaDao.queryBuilder()
      .where(MediaDao.Properties.G_album_id.eq(g_album_id))
      .orderDesc(MediaDao.Properties.Discussions) // 可多次调用orderAsc,orderDesc,
      .limit(1);

    List<Media> medias = qb.list();
    // Null when the album has no media.
    return medias.size() > 0 ? medias.get(0) : null;
  }

  /**
   * 批量删除
   */
  public void batchRemove() {
    mMediaDao.deleteAll();
  }

  /**
   * 删除节点
   */
  public void deleateMedia(Media mMedia) {
    mMediaDao.delete(mMedia);
  }

  /**
   * 根据相册ID,删除图片
   */
  public void deleteMediaById(int g_album_id) {
    // Loads the album's media first, then deletes the rows one by one; only rows with a matching
    // global album id are removed.
    List<Media> mAllDatas = queryMediaByAlbumGlobalId(g_album_id);
    if (mAllDatas != null && mAllDatas.size() > 0) {
      for (Media mLocalMedia : mAllDatas) {
        mMediaDao.delete(mLocalMedia);
      }
    }
  }
}
