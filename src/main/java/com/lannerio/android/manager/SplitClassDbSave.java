/*
 * Declares one operation that saves a list of GroupsChat records as a batch.
 */
package com.lannerio.android.manager;

import com.lannerio.android.db.common.GroupsChat;

import java.util.List;

public interface SplitClassDbSave {

    public void batchInsertGroupsChat(List<GroupsChat> mCollectionGroups);
    
}
