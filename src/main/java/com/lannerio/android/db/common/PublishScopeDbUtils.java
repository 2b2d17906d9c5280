/*
 * Keeps the list of publish scopes in the common database and keeps titles unique by checking for
 * an existing row with the same title before each insert. batchInertPublishScope replaces the
 * whole table with a new list.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import java.util.List;

/**
 * 
 * 分享列表信息
 * 
 */
public class PublishScopeDbUtils {

	private PublishScopeDao mPublishScopeDao;

	public PublishScopeDbUtils() {
		mPublishScopeDao = AppContext.getInstance().mDbManager
				.getCommonDaoSession().getPublishScopeDao();
	}

	public void insertPublishScope(PublishScope scope) {
		// Uniqueness is by title only, so a scope whose title is already stored is dropped even if
		// its other fields differ.
		List<PublishScope> publishScopes = queryPublishScopeByTitle(scope);
		if (publishScopes == null || publishScopes.size() <= 0) {
			mPublishScopeDao.insert(scope);
		}
	}

	public List<PublishScope> queryAllPublishScope() {
		List<PublishScope> publishScopes = mPublishScopeDao.queryBuilder()
				.list();
		return publishScopes;
	}

	public List<PublishScope> queryPublishScopeByTitle(PublishScope scope) {
		List<PublishScope> datas = mPublishScopeDao.queryBuilder()
				.where(PublishScopeDao.Properties.Title.eq(scope.getTitle()))
				.list();
		return datas;
	}

	public void updatePublishScope(PublishScope scope) {
		mPublishScopeDao.update(scope);
	}

	public void batchInertPublishScope(List<PublishScope> publishScopes) {
		if (publishScopes != null && publishScopes.size() > 0) {
			// The table is cleared only for a non-empty list, so null or an empty list keeps the
			// old rows; within the new list, any later scope that repeats a title is skipped.
			mPublishScopeDao.deleteAll();
			for (PublishScope scope : publishScopes) {
				insertPublishScope(scope);
			}
		}
	}

}
