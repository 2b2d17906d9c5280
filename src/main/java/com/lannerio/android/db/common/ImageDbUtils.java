/*
 * Reads and writes Image rows, using the pair of global chat id and local id as the lookup key.
 * insertImage treats that pair as an upsert key: a matching row has its url and thumbnail url
 * overwritten, and otherwise the image is inserted.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.ImageDao.Properties;
import com.lannerio.android.utils.LogUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ImageDbUtils {

  private ImageDao mImageDao;

  public ImageDbUtils() {
    mImageDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getImageDao();
  }

  public ImageDbUtils(ImageDao mImageDao) {
    this.mImageDao = mImageDao;
  }

  public void insertImage(Image mImage) {
    LogUtils.e("chat", "image insert");
    if (mImage != null) {
      // The image's two ids are unboxed into int parameters here, so both must be non-null.
      Image mDbImage = queryImageByIds(mImage.getG_chat_id(), mImage.getLocal_id());
      if (mDbImage != null) {
        mDbImage.setUrl(mImage.getUrl());
        mDbImage.setThumb_url(mImage.getThumb_url());
        mImageDao.update(mDbImage);
      } else {
        mImageDao.insert(mImage);
      }
    }
  }

  public Image queryImageByIds(int g_chat_id, int local_id) {
    LogUtils.e("chat", "image que");
    QueryBuilder<Image> qb = mImageDao.queryBuilder()
      .where(Properties.G_chat_id.eq(g_chat_id), Properties.Local_id.eq(local_id));
    List<Image> images = qb.list();
    // When several rows share the ids, the first one is returned; when none match, the result is
    // null.
    return images != null && images.size() > 0 ? images.get(0) : null;
  }

  public void updateImage(Image mImage) {
    if (mImage != null) {
      mImageDao.update(mImage);
    }
  }

  public void batchRemove() {
    mImageDao.deleteAll();
  }

  public void deleateImage(Image mImage) {
    mImageDao.delete(mImage);
  }
}
