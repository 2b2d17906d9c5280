/*
 * Writes and deletes issue articles in the jz database session and finds them by issue id. Inserts
 * replace any row with the same key. bulkDeleteArticleByIssueId first queries an issue's articles
 * and then deletes them one at a time.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import java.util.List;

public class ArticleDbUtils {

	private ArticleDao mArticleDao;

	public ArticleDbUtils() {
		mArticleDao = AppContext.getInstance().mDbManager.getJzDaoSession()
				.getArticleDao();
	}

	/**
	 * Null articles are skipped, so batch inserts tolerate null entries in the list.
	 */
	public void insertArticle(Article article) {
		if (article != null) {
			mArticleDao.insertOrReplace(article);
		}
	}

	public List<Article> queryArticleByIssueId(long id) {
		return mArticleDao.queryBuilder()
				.where(ArticleDao.Properties.Cp_issue_id.eq(id)).list();
	}

	public void batchInertArticle(List<Article> articles) {
		if (articles != null) {
			for (Article article : articles) {
				insertArticle(article);
			}
		}
	}

	public void deleteArticle(Article track) {
		if (track != null) {
			mArticleDao.delete(track);
		}
	}
	public void batchDelete(List<Article> allArticles) {
		if (allArticles != null && allArticles.size() > 0) {
			for (Article article : allArticles) {
				deleteArticle(article);
			}
		}
	}

	public void bulkDeleteArticleByIssueId(long issueId) {
		// An issue with no stored articles gives an empty list, which batchDelete then leaves
		// alone.
		List<Article> tracks = queryArticleByIssueId(issueId);
		batchDelete(tracks);
	}
}
