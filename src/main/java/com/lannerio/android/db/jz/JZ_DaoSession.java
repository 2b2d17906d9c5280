/*
 * Holds one DAO for each of the seven entity types within a single session, built from the
 * master's registered configs. Each config is cloned and given its own identity scope of the
 * requested type. Each DAO is then built over its clone with this session, and registerDao maps
 * each entity class to its DAO. clear empties those scopes, and the getters hand out the DAOs, as
 * IssueDbUtils does with getIssueDao.
 */
package com.lannerio.android.db.jz;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class JZ_DaoSession extends AbstractDaoSession {

    private final DaoConfig issueDaoConfig;
    private final DaoConfig articleDaoConfig;
    private final DaoConfig homeworkDaoConfig;
    private final DaoConfig homeworkArticleDaoConfig;
    private final DaoConfig mediaAlbumDaoConfig;
    private final DaoConfig mediaAlbumTrackDaoConfig;
    private final DaoConfig qaDaoConfig;

    private final IssueDao issueDao;
    private final ArticleDao articleDao;
    private final HomeworkDao homeworkDao;
    private final HomeworkArticleDao homeworkArticleDao;
    private final MediaAlbumDao mediaAlbumDao;
    private final MediaAlbumTrackDao mediaAlbumTrackDao;
    private final QaDao qaDao;

    public JZ_DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's map and from other
        // sessions; get returns null, and this line throws, if the master did not register the
        // DAO.
        issueDaoConfig = daoConfigMap.get(IssueDao.class).clone();
        issueDaoConfig.initIdentityScope(type);

        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);

        homeworkDaoConfig = daoConfigMap.get(HomeworkDao.class).clone();
        homeworkDaoConfig.initIdentityScope(type);

        homeworkArticleDaoConfig = daoConfigMap.get(HomeworkArticleDao.class).clone();
        homeworkArticleDaoConfig.initIdentityScope(type);

        mediaAlbumDaoConfig = daoConfigMap.get(MediaAlbumDao.class).clone();
        mediaAlbumDaoConfig.initIdentityScope(type);

        mediaAlbumTrackDaoConfig = daoConfigMap.get(MediaAlbumTrackDao.class).clone();
        mediaAlbumTrackDaoConfig.initIdentityScope(type);

        qaDaoConfig = daoConfigMap.get(QaDao.class).clone();
        qaDaoConfig.initIdentityScope(type);

        issueDao = new IssueDao(issueDaoConfig, this);
        articleDao = new ArticleDao(articleDaoConfig, this);
        homeworkDao = new HomeworkDao(homeworkDaoConfig, this);
        homeworkArticleDao = new HomeworkArticleDao(homeworkArticleDaoConfig, this);
        mediaAlbumDao = new MediaAlbumDao(mediaAlbumDaoConfig, this);
        mediaAlbumTrackDao = new MediaAlbumTrackDao(mediaAlbumTrackDaoConfig, this);
        qaDao = new QaDao(qaDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic methods can route an
        // entity to the right DAO by its class.
        registerDao(Issue.class, issueDao);
        registerDao(Article.class, articleDao);
        registerDao(Homework.class, homeworkDao);
        registerDao(HomeworkArticle.class, homeworkArticleDao);
        registerDao(MediaAlbum.class, mediaAlbumDao);
        registerDao(MediaAlbumTrack.class, mediaAlbumTrackDao);
        registerDao(Qa.class, qaDao);
    }
    
    public void clear() {
        // Drops cached entities, so later loads read rows from the database again instead of
        // returning objects cached earlier in the session.
        issueDaoConfig.getIdentityScope().clear();
        articleDaoConfig.getIdentityScope().clear();
        homeworkDaoConfig.getIdentityScope().clear();
        homeworkArticleDaoConfig.getIdentityScope().clear();
        mediaAlbumDaoConfig.getIdentityScope().clear();
        mediaAlbumTrackDaoConfig.getIdentityScope().clear();
        qaDaoConfig.getIdentityScope().clear();
    }

    public IssueDao getIssueDao() {
        return issueDao;
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public HomeworkDao getHomeworkDao() {
        return homeworkDao;
    }

    public HomeworkArticleDao getHomeworkArticleDao() {
        return homeworkArticleDao;
    }

    public MediaAlbumDao getMediaAlbumDao() {
        return mediaAlbumDao;
    }

    public MediaAlbumTrackDao getMediaAlbumTrackDao() {
        return mediaAlbumTrackDao;
    }

    public QaDao getQaDao() {
        return qaDao;
    }

}
