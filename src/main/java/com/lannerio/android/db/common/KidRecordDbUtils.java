/*
 * Keeps Kid rows in the common database; updateKidInfo inserts a kid whose id is not yet stored
 * and updates it otherwise.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.KidDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 小孩本地存储接口
 */
public class KidRecordDbUtils {

  private KidDao mKidDao;

  public KidRecordDbUtils() {
    mKidDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getKidDao();
  }

  public void insertKid(Kid kid) {
    mKidDao.insert(kid);
  }

  public List<Kid> queryKidByKidId(long number_id) {
    QueryBuilder<Kid> qb = mKidDao.queryBuilder().where(Properties.Id.eq(number_id));
    return qb.list();
  }

  public void updateKid(Kid kid) {
    mKidDao.update(kid);
  }

  public List<Kid> queryAllDatas() {
    QueryBuilder<Kid> qb = mKidDao.queryBuilder();
    return qb.list();
  }

  public void updateKidInfo(Kid kid) {
    // Stored rows with this id are compared using equals; the update runs once for each stored row
    // that differs, and nothing is written when all are equal.
    List<Kid> kids = queryKidByKidId(kid.getId());
    if (kids != null && kids.size() > 0) {
      for (Kid mkid : kids) {
        if (!mkid.equals(kid)) {
          updateKid(kid);
        }
      }
    } else {
      insertKid(kid);
    }
  }

  public void batchRemove() {
    mKidDao.deleteAll();
  }
}
