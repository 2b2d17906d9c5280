/*
 * Stores Parent rows in the account session's ParentDao, with kid id plus mobile as the key that
 * identifies one parent entry. insertParent is an upsert: it looks the pair up with
 * queryParentByKidAndMobile and either updates that row or inserts a new one. The bulk methods
 * loop over the single-item insert and delete methods. If the constructor gets a null manager, the
 * dao field stays null.
 */
package com.lannerio.android.db.account;

import com.lannerio.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ParentDbUtils {

	private ParentDao mParentDao;

	public ParentDbUtils(DBManager DbManager) {
		if (DbManager != null) {
			this.mParentDao = DbManager.getAccountDaoSession().getParentDao();
		}
	}

	public void insertParent(Parent parent) {
		if (parent != null) {
			// A parent with the same mobile under a different kid is a separate row, because both
			// kid_id and mobile must match.
			Parent mLocalParent = queryParentByKidAndMobile(parent.kid_id,
					parent.mobile);
			if (mLocalParent != null) {
				// The incoming object takes the stored row's key so the update overwrites that row
				// instead of adding a duplicate.
				parent.setId(mLocalParent.getId());
				mParentDao.update(parent);
			} else {
				mParentDao.insert(parent);
			}
		}

	}

	public Parent queryParentByKidAndMobile(long kid, String mobile) {
		QueryBuilder<Parent> qb = mParentDao.queryBuilder().where(
				ParentDao.Properties.Mobile.eq(mobile),
				ParentDao.Properties.Kid_id.eq(kid));
		List<Parent> allParents = qb.list();
		if (allParents != null && allParents.size() > 0) {
			// Only the first match is returned; if several rows share the pair, the query sets no
			// order.
			return allParents.get(0);
		}
		return null;
	}

	/**
	 * Matches on mobile alone, so the result may belong to any kid linked to that number.
	 */
	public Parent queryParentByMobile(String mobile) {
		QueryBuilder<Parent> qb = mParentDao.queryBuilder().where(
				ParentDao.Properties.Mobile.eq(mobile));
		List<Parent> allParents = qb.list();
		if (allParents != null && allParents.size() > 0) {
			return allParents.get(0);
		}
		return null;
	}

	public List<Parent> queryAllParentByKidId(Children child) {
		if (child != null) {
			QueryBuilder<Parent> qb = mParentDao.queryBuilder().where(
					ParentDao.Properties.Kid_id.eq(child.getKid_id()));

			return qb.list();
		}
		// A null child gives null, not an empty list, so callers must check both.
		return null;
	}

	public void bulkInsertParent(List<Parent> parents) {
		if (parents != null && parents.size() > 0) {
			for (Parent parent : parents) {
				// Each element goes through the upsert, so the same kid and mobile appearing twice
				// in the list ends as one row.
				insertParent(parent);
			}
		}
	}

	public void bulkDeleateParent(List<Parent> parents) {
		if (parents != null && parents.size() > 0) {
			for (Parent parent : parents) {
				deleateParent(parent);
			}
		}
	}

	public void deleateParent(Parent parent) {
		if (parent != null) {
			mParentDao.delete(parent);
		}
	}
}
