/*
 * Stores homework articles in the jz database session, finds them by homework id or by article id,
 * and deletes them one at a time. HomeworkDbUtils uses it to save and load the articles that
 * belong to each Homework.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import java.util.List;

public class HomeworkArticleDbUtils {

	private HomeworkArticleDao mArticleDao;

	public HomeworkArticleDbUtils() {
		mArticleDao = AppContext.getInstance().mDbManager.getJzDaoSession()
				.getHomeworkArticleDao();
	}

	public void insertHomeworkArticle(HomeworkArticle article) {
		// A null article is skipped; otherwise insertOrReplace replaces any row with the same
		// primary key instead of failing.
		if (article != null) {
			mArticleDao.insertOrReplace(article);
		}
	}

	public List<HomeworkArticle> queryHomeworkArticleByHomeworkId(long id) {
		return mArticleDao.queryBuilder()
				.where(HomeworkArticleDao.Properties.Cp_esr_homework_id.eq(id))
				.list();
	}
	
	/**
	 * Returns a list rather than a single object, empty when no article has this id.
	 */
	public List<HomeworkArticle> queryHomeworkArticleByArticleId(long id) {
		return mArticleDao.queryBuilder()
				.where(HomeworkArticleDao.Properties.Cp_esr_homework_article_id.eq(id))
				.list();
	}

	public void batchInertArticle(List<HomeworkArticle> articles) {
		if (articles != null) {
			for (HomeworkArticle article : articles) {
				insertHomeworkArticle(article);
			}
		}
	}

	public void deleteArticle(HomeworkArticle track) {
		if (track != null) {
			mArticleDao.delete(track);
		}
	}

	public void batchDelete(List<HomeworkArticle> allArticles) {
		// A null or empty list does nothing, and deleteArticle skips each null entry.
		if (allArticles != null && allArticles.size() > 0) {
			for (HomeworkArticle article : allArticles) {
				deleteArticle(article);
			}
		}
	}

}
