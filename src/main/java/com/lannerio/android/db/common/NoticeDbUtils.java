/*
 * Stores notices in the common database session and reads them back in pages keyed by
 * G_message_id, always sorted from largest id to smallest. queryLatestNotice gives the first page
 * of five, and queryByIdLess gives the next five below a given id. getMaxNoticeId together with
 * queryNoticesGtMessageId finds everything newer than a known id. refreshNotice and bulkRefresh
 * copy read, unread and discussion counts from MessageRefresh objects onto stored notices.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.bean.MessageRefresh;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NoticeDbUtils {

	private NoticeDao mNoticeDao;

	public NoticeDbUtils() {
		// The DAO is taken once from the application-wide database manager, so AppContext must be
		// set up before this is constructed.
		mNoticeDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getNoticeDao();
	}

	public void insertNotice(Notice notice) {
		mNoticeDao.insert(notice);
	}

	public void insertNotices(List<Notice> notices) {
		// A notice whose message id is already stored is skipped rather than inserted, so
		// repeating a batch adds nothing; if two notices in one list share an id, only the first
		// is kept.
		for (Notice notice : notices) {
			List<Notice> mNotices = queryNoticeById(notice.getG_message_id());
			if (mNotices == null || mNotices.size() <= 0) {
				insertNotice(notice);
			}
		}
	}

	/**
	 * @return 各个通知最新的 5 条记录，顺序从大到小
	 */
	public List<Notice> queryLatestNotice() {
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder()
				.limit(5)
				.orderDesc(NoticeDao.Properties.G_message_id);
		return qb.list();
	}

	/**
	 * Returns the next page below a cursor: with stored ids 1 to 12, queryLatestNotice returns 12
	 * down to 8, and passing 8 here returns 7 down to 3.
	 */
	public List<Notice> queryByIdLess(long megssage_id) {
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder()
				.where(NoticeDao.Properties.G_message_id.lt(megssage_id))
				.limit(5)
				.orderDesc(NoticeDao.Properties.G_message_id);
		return qb.list();
	}

	/**
	 * @param message_id
	 * @return 通知 id 大于 message_id 的通知
	 */
	public List<Notice> queryNoticesGtMessageId(long message_id) {
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().where(
				NoticeDao.Properties.G_message_id.gt(message_id));
		return qb.orderDesc(NoticeDao.Properties.G_message_id).list();
	}

	public long getMaxNoticeId() {
		Notice notice = queryMaxNoticeIdNotice();
		// An empty table gives 0, so a later call to queryNoticesGtMessageId(0) returns every
		// notice with a positive id.
		return notice != null ? notice.getG_message_id() : 0;
	}

	public Notice queryMaxNoticeIdNotice() {
		List<Notice> maxNotice = mNoticeDao.queryBuilder()
				.orderDesc(NoticeDao.Properties.G_message_id).limit(1).list();
		return maxNotice.size() > 0 ? maxNotice.get(0) : null;
	}

	public List<Notice> queryNoticeById(long message_id) {
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().where(
				NoticeDao.Properties.G_message_id.eq(message_id));
		return qb.list();
	}

	public void updateNotice(Notice notice) {
		mNoticeDao.update(notice);
	}

	public void refreshNotice(MessageRefresh messageRefresh) {
		// Entries that are null or have a message id of zero or less are ignored; when several
		// rows share the id, only the first one returned is updated.
		if (messageRefresh != null && messageRefresh.message_id > 0) {
			List<Notice> result = queryNoticeById(messageRefresh.message_id);
			if (result != null && result.size() > 0) {
				Notice notice = result.get(0);
				notice.setRead(messageRefresh.reads);
				notice.setUnread(messageRefresh.unreads);
				notice.setDiscussions(messageRefresh.discussions);
				mNoticeDao.update(notice);
			}
		}
	}

	public void bulkRefresh(List<MessageRefresh> allrefreshMessages) {
		if (allrefreshMessages != null && allrefreshMessages.size() > 0) {
			for (MessageRefresh messageRefresh : allrefreshMessages) {
				refreshNotice(messageRefresh);
			}
		}
	}

	public void batchRemove() {
		mNoticeDao.deleteAll();
	}

}
