/*
 * Builds one data-access object per entity table for a single session and exposes them through
 * getters. The constructor copies each DAO configuration from the master's map, gives every copy
 * its own identity scope of the requested type, then builds the DAO and registers it under its
 * entity class. clear empties these per-session caches.
 */
package com.lannerio.android.db.common;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class CommonDaoSession extends AbstractDaoSession {

    /**
     * Session-local copies of the master's configurations; each holds this session's identity
     * scope.
     */
    private final DaoConfig albumDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig groupsDaoConfig;
    private final DaoConfig groupsChatDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig kidDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig publishScopeDaoConfig;

    private final AlbumDao albumDao;
    private final MediaDao mediaDao;
    private final GroupsDao groupsDao;
    private final GroupsChatDao groupsChatDao;
    private final ImageDao imageDao;
    private final KidDao kidDao;
    private final NoticeDao noticeDao;
    private final PublishScopeDao publishScopeDao;

    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the identity scope out of the shared master entry, so sessions never
        // share cached entities; if AlbumDao was never registered, get returns null and clone
        // throws a NullPointerException.
        albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
        albumDaoConfig.initIdentityScope(type);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(type);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        groupsChatDaoConfig = daoConfigMap.get(GroupsChatDao.class).clone();
        groupsChatDaoConfig.initIdentityScope(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        kidDaoConfig = daoConfigMap.get(KidDao.class).clone();
        kidDaoConfig.initIdentityScope(type);

        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        publishScopeDaoConfig = daoConfigMap.get(PublishScopeDao.class).clone();
        publishScopeDaoConfig.initIdentityScope(type);

        // DAOs are built only after every configuration has its identity scope, because each DAO
        // takes its configuration.
        albumDao = new AlbumDao(albumDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);
        groupsChatDao = new GroupsChatDao(groupsChatDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        kidDao = new KidDao(kidDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        publishScopeDao = new PublishScopeDao(publishScopeDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic methods can find the
        // right DAO for an object they are given.
        registerDao(Album.class, albumDao);
        registerDao(Media.class, mediaDao);
        registerDao(Groups.class, groupsDao);
        registerDao(GroupsChat.class, groupsChatDao);
        registerDao(Image.class, imageDao);
        registerDao(Kid.class, kidDao);
        registerDao(Notice.class, noticeDao);
        registerDao(PublishScope.class, publishScopeDao);
    }
    
    /**
     * Empties only the in-memory entity caches; the database rows stay, and later loads read them
     * again.
     */
    public void clear() {
        albumDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        groupsDaoConfig.getIdentityScope().clear();
        groupsChatDaoConfig.getIdentityScope().clear();
        imageDaoConfig.getIdentityScope().clear();
        kidDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        publishScopeDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the one DAO built in the constructor for this session's whole lifetime.
     */
    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

    public GroupsChatDao getGroupsChatDao() {
        return groupsChatDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public KidDao getKidDao() {
        return kidDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public PublishScopeDao getPublishScopeDao() {
        return publishScopeDao;
    }

}
