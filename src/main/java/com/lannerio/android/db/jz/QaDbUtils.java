/*
 * Reads and writes Qa rows for one list type, which is chosen at construction and defaults to
 * TYPE_MY, so several instances can share the table while each pages over its own rows. Pages hold
 * up to ten posts in descending qa_post_id order. insertQa stamps the type on each row so that
 * stored rows appear in those pages.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class QaDbUtils {
	private static final int PAGESIZE = 10;
	private String mQaType = Qa.TYPE_MY;
	private QaDao mQaDao;
	
	public QaDbUtils()
	{
		mQaDao = AppContext.getInstance().mDbManager.getJzDaoSession().getQaDao();
	}

	public QaDbUtils(String qa_type)
	{
		mQaType = qa_type;
		mQaDao = AppContext.getInstance().mDbManager.getJzDaoSession().getQaDao();
	}
	/**
	 * Looks up by qa_post_id across all types and returns the first match, or null if there is
	 * none.
	 */
	public Qa queryQaById(long qapostId)
	{
		Qa qa = null;
		QueryBuilder<Qa> builder = mQaDao.queryBuilder().where(QaDao.Properties.Qa_post_id.eq(qapostId));
		List<Qa> mediaalbums = builder.list();
		if (mediaalbums != null && mediaalbums.size() > 0)
			qa = builder.list().get(0);
		return qa;
	}
	
	public List<Qa> queryQasId(long qapostId, boolean isFirst)
	{
		QueryBuilder<Qa> builder;
		if (isFirst)
		{
			builder = mQaDao.queryBuilder().limit(PAGESIZE).where(QaDao.Properties.Type.eq(mQaType)).orderDesc(QaDao.Properties.Qa_post_id);
		}
		else
		{
			// A later page takes posts with qa_post_id strictly below the argument, so passing
			// 120, the last id of the prior page, yields ids under 120.
			builder = mQaDao.queryBuilder().where(QaDao.Properties.Qa_post_id.lt(qapostId), QaDao.Properties.Type.eq(mQaType)).limit(PAGESIZE).orderDesc(QaDao.Properties.Qa_post_id);
		}
	
		return builder.list();
	}
	
	public List<Qa> queryFirstPageQa()
	{
		return queryQasId(0, true);
	}
	
	public void insertQa(Qa qa)
	{
		if (qa != null)
		{
			// Stored under this store's type, so the type-filtered pages find it.
			qa.setType(mQaType);
			mQaDao.insertOrReplace (qa);
		}
	}
	
	public void bulkInsert(List<Qa> qas)
	{
		if (qas != null && qas.size() > 0)
		{
			for (Qa qa: qas)
			{
				insertQa(qa);
			}
		}
	}
	
	public void deleteQa(Qa qa)
	{
		if (qa != null)
		{
				mQaDao.delete(qa);
		}
	}
}
