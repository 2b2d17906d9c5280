package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 群组消息数据更新
 * 
 */
public class GroupDbUtils {
	private boolean flag = false;
	/**
	 * The DAO is looked up when the instance is created, so AppContext's database manager must be
	 * ready by then.
	 */
	private GroupsDao mGroupDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getGroupsDao();
	public GroupDbUtils(){
	}
	public GroupDbUtils(int classId) {
		
	}
	/**
	 * 插入没有的群组
	 * @param group
	 */
	public void insertGroup(Groups group) {
		// 先判断是否存在
		List<Groups> localGroup = queryByGroupId(group.getG_cgroup_id());
		if (localGroup != null && localGroup.size() > 0) {
			// Copies the stored local_unread onto the incoming group before the update, so a
			// server copy does not reset the count kept on the device.
			group.setLocal_unread(localGroup.get(0).getLocal_unread());
			updateGroup(group);
		} else {
			mGroupDao.insert(group);
		}
	}

	/**
	 * 查找群组根据ID
	 * @param groupId
	 * @return
	 */
	public List<Groups> queryByGroupId(long groupId) {
		QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(
				GroupsDao.Properties.G_cgroup_id.eq(groupId));
		return qb.list();
	}
	/**
	 * 查找群组根据ID
	 * @param groupId
	 * @return
	 */
	public Groups queryGroupByGroupId(long groupId) {
		QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(
				GroupsDao.Properties.G_cgroup_id.eq(groupId));
		// Returns the first matching row, or null when there is none.
		if (qb.list() != null && qb.list().size() > 0) {
			return qb.list().get(0);
		} else {
			return null;
		}
	}
	/**
	 * 更新本地的群信息到数据库
	 * @param group
	 */
	public void updateGroup(Groups group) {
		mGroupDao.update(group);
	}

	/**
	 * 获取  全部数据
	 * @return
	 */
	public List<Groups> queryAllDatas() {
		QueryBuilder<Groups> qb = mGroupDao.queryBuilder();
		List<Groups> groups = qb.list();
		return groups;
	}

	/**
	 * 更新群组数据
	 * @param resultGroups
	 * @return
	 */
	public boolean updateGroupChat(Groups resultGroups) {
		List<Groups> groups = queryByGroupId(resultGroups.getG_cgroup_id());
		if (groups != null && groups.size() > 0) {
			for (Groups mGroups : groups) {
				if (!mGroups.equals(resultGroups)) {
					updateGroup(resultGroups);
					flag = true;
				}
			}
		} else {
			insertGroup(resultGroups);
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除某个群组
	 * @param groupId
	 */
	public void removeGroupById(long groupId) {
		mGroupDao.deleteByKey(groupId);
	}

	/**
	 * 查询群组表中，所有 unread不等于0（即有断线重连的未读消息）
	 * @return
	 */
	public List<Groups> queryHasUnreadChatGroups() {
		QueryBuilder<Groups> qBuilder = mGroupDao.queryBuilder().where(
					 GroupsDao.Properties.Local_unread.notEq(0));
		 List <Groups> groups = qBuilder.list();
		if (groups != null && groups.size() > 0) {
			return groups;
		} else {
			return null;
		}
	}
	/**
	 * unosentreadNum 为 -1 时清零本地未读数，否则累加
	 */
	public void resetGroupsLocalUnread(long g_cgroup_id,int unosentreadNum){
		//查询数据库增量更新未读条数
		List<Groups> datas = queryByGroupId(g_cgroup_id);
		if (datas != null && datas.size() > 0) {
			Groups groups = datas.get(0);
			// -1 resets the count. Any other value, including 0 or a negative one, is added: a
			// stored 3 plus 2 gives 5. Nothing happens if no row has this id.
			if (unosentreadNum == -1) {
				groups.setLocal_unread(0);
			} else {
				int unread = groups.getLocal_unread();
				unread+=unosentreadNum;
				groups.setLocal_unread(unread);
			}
			updateGroup(groups);
		}
	}
	public void branchInsert(List<Groups> groups){
		//多条批量插入
		if (groups != null && groups.size() > 0) {
			for (Groups group : groups) {
				//插入 不存在的groups
				Groups mLocalGroup = queryGroupByGroupId(group.getG_cgroup_id());
				// Follows the same merge rule as insertGroup and runs one query for each group.
				if(mLocalGroup!=null){
					group.setLocal_unread(mLocalGroup.getLocal_unread());
					updateGroup(group);
				}else{
					mGroupDao.insert(group);
				}
				
			}
		}
	}
	/**
	 * 先判断是否存在，存在则更新，否则插入
	 * @param groups
	 */
	public void insertGroupCheckClassId(Groups groups) {
		// 先判断是否存在
		List<Groups> localGroup = queryByGroupId(groups.getG_cgroup_id());
		if (localGroup != null && localGroup.size() > 0) {
				groups.setLocal_unread(localGroup.get(0).getLocal_unread());
				updateGroup(groups);
		} else {
			mGroupDao.insert(groups);
		}
	}
}
