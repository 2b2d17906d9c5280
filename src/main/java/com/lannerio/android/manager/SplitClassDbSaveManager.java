/*
 * Implements SplitClassDbSave by passing group chat lists to a GroupsChatDbUtils built from the
 * common DAO session, and clears the chat and group tables on request; init must run before
 * batchInsertGroupsChat.
 */
package com.lannerio.android.manager;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.CommonDaoSession;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;

import java.util.List;

public class SplitClassDbSaveManager implements SplitClassDbSave{
    /**
     * Null until init assigns it; batchInsertGroupsChat dereferences it without a check.
     */
    private GroupsChatDbUtils mGroupsChatDbUtils;



    @Override
    public void batchInsertGroupsChat(List<GroupsChat> newGroupsChats) {
        mGroupsChatDbUtils.batchInsertGroupsChat(newGroupsChats);
    }




    public void init(DBManager dbManager) {
        mGroupsChatDbUtils = new GroupsChatDbUtils(dbManager.getCommonDaoSession().getGroupsChatDao(), dbManager.getCommonDaoSession().getImageDao());
    }

    public void initCurrentDbStatusByClassesId(int classesId) {

    }

    public void branchDeleteGroupsChats(){
        // Reads the session from the app-wide DBManager rather than the one given to init, so this
        // works even if init has not run.
        CommonDaoSession daoSession = AppContext.getInstance().mDbManager.getCommonDaoSession();

        //clear the groupsChat and groups tables.
        daoSession.getGroupsChatDao().deleteAll();
        daoSession.getGroupsDao().deleteAll();
    }



}
