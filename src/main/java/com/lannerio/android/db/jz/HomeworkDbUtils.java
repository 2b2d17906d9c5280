/*
 * Saves and loads homeworks together with their articles in the jz session. On insert, the parent
 * id is first copied onto each child article, then the homework row and the articles are written.
 * On read, each page holds up to ten homeworks of one category, sorted by id from largest to
 * smallest, and each homework gets its articles attached to data by one query per homework.
 * Updates touch only the homework row, while deletes remove the row plus whatever articles are in
 * its data list.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class HomeworkDbUtils {

	private HomeworkDao mHomeworkDao;
	private HomeworkArticleDbUtils mHomeworkArticleDbUtils;

	public HomeworkDbUtils() {
		mHomeworkDao = AppContext.getInstance().mDbManager.getJzDaoSession()
				.getHomeworkDao();
		mHomeworkArticleDbUtils = new HomeworkArticleDbUtils();
	}

	public void insertHomework(Homework homework) {
		if (homework != null) {
			// This must run before the articles are saved; otherwise they keep the id they arrived
			// with and queryHomeworkArticleByHomeworkId would not find them for this homework.
			homework.resetHomeworkId();
			mHomeworkDao.insertOrReplace(homework);
			mHomeworkArticleDbUtils.batchInertArticle(homework.data);
		}
	}

	/**
	 * Page size shared by both paging queries.
	 */
	private static final int PAGESIZE = 10;

	/**
	 * @return 作业的第一页
	 */
	public List<Homework> queryFirstPageHomeworksByCategory(String category) {
		QueryBuilder<Homework> mQueryBuilder = mHomeworkDao
				.queryBuilder()
				.orderDesc(HomeworkDao.Properties.Cp_esr_homework_id)
				.where(HomeworkDao.Properties.Category.eq(category))
				.limit(PAGESIZE);

		List<Homework> homeworks = mQueryBuilder.list();
		if (homeworks != null && homeworks.size() > 0) {
			for (Homework homework : homeworks) {
				homework.data = mHomeworkArticleDbUtils
						.queryHomeworkArticleByHomeworkId(homework.cp_esr_homework_id);
			}
		}
		return homeworks;
	}

	/**
	 * @param id
	 *            作业 id
	 * @return 该类型中 id 小于给定 id 的作业，从大到小，最多一页
	 */
	public List<Homework> queryHomeworkById(int id, String category) {
		// Serves the second and later pages: if the first page ends at id 21, passing 21 returns
		// up to ten homeworks of the same category with ids below 21.
		QueryBuilder<Homework> mQueryBuilder = mHomeworkDao
				.queryBuilder()
				.orderDesc(HomeworkDao.Properties.Cp_esr_homework_id)
				.where(HomeworkDao.Properties.Cp_esr_homework_id.lt(id),
						HomeworkDao.Properties.Category.eq(category))
				.limit(PAGESIZE);

		List<Homework> homeworks = mQueryBuilder.list();
		if (homeworks != null && homeworks.size() > 0) {
			for (Homework homework : homeworks) {
				homework.data = mHomeworkArticleDbUtils
						.queryHomeworkArticleByHomeworkId(homework.cp_esr_homework_id);
			}
		}
		return homeworks;
	}

	public void batchInertHomework(List<Homework> homeworks) {
		if (homeworks != null) {
			for (Homework homework : homeworks) {
				insertHomework(homework);
			}
		}
	}

	/**
	 * 更新作业
	 * 
	 * @param homework
	 */
	public void updateHomework(Homework homework) {
		if (homework != null) {
			List<Homework> mLocalHomeworks = mHomeworkDao.queryBuilder()
					.where(HomeworkDao.Properties.Cp_esr_homework_id.eq(homework.cp_esr_homework_id))
					.list();
			// Writes only the homework row; articles in data are neither inserted nor updated
			// here.
			if (mLocalHomeworks != null && mLocalHomeworks.size() > 0) {
				mHomeworkDao.update(homework);
			} else {
				mHomeworkDao.insertOrReplace(homework);
			}
		}
	}

	public void deleteHomework(Homework homework) {
		mHomeworkDao.delete(homework);
		// Deletes only the articles present in data, so a homework loaded without its articles
		// leaves them in the table.
		mHomeworkArticleDbUtils.batchDelete(homework.data);
	}

}
