/*
 * Stores and reads group chat rows through a GroupsChatDao, and keeps the matching Image rows in
 * step through an ImageDbUtils for chats of type 1. A chat row is identified by the pair of its
 * global chat id and local id. insertGroupsChat looks that pair up first, then either inserts the
 * row or copies avatar and status into the stored one. Paging walks a group's chats newest first,
 * ordered by global id and then creation time, ten rows per page. queryFirstPageGroupsChat finds
 * the top row with queryMaxGroupsChat and feeds its id and time into queryNextPageGroupsChat.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.GroupsChatDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组聊天
 */
public class GroupsChatDbUtils
{

	private GroupsChatDao mGroupsChatDao;
	/**
	 * Image reads and writes for type 1 chats go through this helper, built either from the
	 * app-wide session or from the ImageDao passed in.
	 */
	private ImageDbUtils mImageDbUtils;

	/**
	 * Takes the chat DAO from the app-wide common DAO session, so AppContext and its database
	 * manager must be ready before this is constructed.
	 */
	public GroupsChatDbUtils()
	{
		mGroupsChatDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getGroupsChatDao();
		mImageDbUtils = new ImageDbUtils();
	}

	/**
	 * Lets a caller supply its own DAOs instead of the app-wide session.
	 */
	public GroupsChatDbUtils(GroupsChatDao mGroupsChatDao, ImageDao mImageDao)
	{
		mImageDbUtils = new ImageDbUtils(mImageDao);
		this.mGroupsChatDao = mGroupsChatDao;
	}

	/**
	 * 根据全局id获取回话
	 * 
	 * @param mChatId
	 */
	public List<GroupsChat> queryGroupsChatListByChatId(int mChatId)
	{
		// Both conditions are ANDed, so a chat id of 0 or below gives an empty list; rows whose
		// global id is 0 are read by querySelfSendGroupsChat instead.
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder()
				.where(Properties.G_chat_id.eq(mChatId), Properties.G_chat_id.gt(0));

		return qb.list();
	}

	/**
	 * Returns the first stored row with the same global chat id and local id, or null. Those ids
	 * and the type must be non-null because they are unboxed. The image is loaded only when the
	 * argument's type is 1.
	 */
	public GroupsChat queryGroupsChat(GroupsChat mGroupsChat)
	{
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder()
				.where(Properties.G_chat_id.eq(mGroupsChat.getG_chat_id().intValue())
						, Properties.Local_id.eq(mGroupsChat.getLocal_id().intValue()));

		List<GroupsChat> mList = qb.list();

		GroupsChat mChat = null;

		if (mList != null && mList.size() > 0)
		{
			mChat = mList.get(0);

			// 类型 1 为图片对话
			if (1 == mGroupsChat.getType().intValue())
			{
				mChat.image = mImageDbUtils.queryImageByIds(mChat.getG_chat_id() , mChat.getLocal_id());
			}
		}

		return mChat;
	}

	/**
	 * 插入回话
	 * 
	 * @param mGroupsChat
	 * @return 新插入的行号，已存在时为 -1
	 */
	public long insertGroupsChat(GroupsChat mGroupsChat)
	{
		// A null chat skips everything and returns -1.
		if (mGroupsChat != null)
		{
			GroupsChat mDbChat = queryGroupsChat(mGroupsChat);

			if (mDbChat == null)
			{
				// For an image chat the image row is written before the chat row.
				if (1 == mGroupsChat.getType().intValue())
				{
					mGroupsChat.resetImage();
					mImageDbUtils.insertImage(mGroupsChat.image);
				}

				// insertOrReplace returns the row id of the new row.
				return mGroupsChatDao.insertOrReplace(mGroupsChat);
			}
			//如果有更新的数据，就进行更新
			else
			{
				// Only avatar and status are copied onto an existing row; the other incoming
				// fields are not saved, and the method then returns -1.
				mDbChat.setAvatar_url(mGroupsChat.getAvatar_url());
				mDbChat.setStatus(mGroupsChat.getStatus());

				// When the stored row is type 1 and its image was loaded by queryGroupsChat,
				// updateChatGroup saves that image again through insertImage.
				updateChatGroup(mDbChat);
			}
		}

		return -1;
	}

	/**
	 * 更新回话
	 * 
	 * @param mGroupsChat
	 */
	public void updateChatGroup(GroupsChat mGroupsChat)
	{
		if (mGroupsChat != null)
		{
			// insertImage updates the image with the same ids or inserts a new one, and ignores a
			// null image.
			if (1 == mGroupsChat.getType().intValue())
			{
				mImageDbUtils.insertImage(mGroupsChat.image);
			}

			mGroupsChatDao.update(mGroupsChat);
		}
	}

	/**
	 * Returns the group's row with the highest global chat id, with ties going to the latest
	 * creation time, or null when the group has no chats.
	 */
	public GroupsChat queryMaxGroupsChat(int mCGroupId)
	{
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(Properties.Cg_id.eq(mCGroupId))
				.orderDesc(Properties.G_chat_id, Properties.Created_at).limit(1);

		List<GroupsChat> mList = qb.list();

		if (mList != null && mList.size() > 0)
			return mList.get(0);

		return null;
	}

	/**
	 * 获取最大的回话id
	 */
	public int queryMaxGroupsChatId(int mCGroupId)
	{
		// Example: a group whose chats have ids 0, 5 and 9 gives 9; an empty group gives 0.
		GroupsChat mGroupsChat = queryMaxGroupsChat(mCGroupId);

		if (mGroupsChat != null)
			return mGroupsChat.getG_chat_id().intValue();

		return 0;
	}

	/**
	 * 查询下一页回话
	 */
	public List<GroupsChat> queryNextPageGroupsChat(int cgId, int mChatId, boolean isIncludeSelf
		,boolean isFistPage, int mAtCreate)
	{
		List<GroupsChat> mListResult = new ArrayList<GroupsChat>();
		
		List<GroupsChat> mList = null;

		// Example: starting at id 40 and time 1000, a page holds up to ten rows with id ≤ 40,
		// taking time ≤ 1000 when isIncludeSelf is set so the starting row itself is included, and
		// time < 1000 otherwise.
		if(isIncludeSelf)
		{
			mList = mGroupsChatDao.queryBuilder().where(Properties.Cg_id.eq(cgId), Properties.G_chat_id.le(mChatId),
					Properties.Created_at.le(mAtCreate)).orderDesc(Properties.G_chat_id, Properties.Created_at).limit(10).list();
		}
		else
		{
			mList = mGroupsChatDao.queryBuilder().where(Properties.Cg_id.eq(cgId), Properties.G_chat_id.le(mChatId),
					Properties.Created_at.lt(mAtCreate)).orderDesc(Properties.G_chat_id, Properties.Created_at).limit(10).list();
		}
		
		// Attaches the stored image to each type 1 chat so every returned entity carries its
		// picture.
		for(GroupsChat gChat : mList)
		{
			if(1 == gChat.getType().intValue())
			{
				gChat.image = mImageDbUtils.queryImageByIds(gChat.getG_chat_id() , gChat.getLocal_id());
			}
		}
		
		mListResult.addAll(mList);

		return mListResult;
	}

	public List<GroupsChat> queryFirstPageGroupsChat(int mCGroupId)
	{
		// Returns null, not an empty list, when the group has no chats.
		GroupsChat mChat = queryMaxGroupsChat(mCGroupId);

		if (mChat == null)
			return null;
		
		// Inclusive start, so the newest row heads the first page.
		return queryNextPageGroupsChat(mCGroupId, mChat.getG_chat_id() , true , true , mChat.getCreated_at());
	}

	public List<GroupsChat> querySelfSendGroupsChat(int mCGroupId)
	{
		// Selects the group's rows whose global chat id is still 0.
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(Properties.Cg_id.eq(mCGroupId),
				Properties.G_chat_id.eq(0));

		return qb.list();
	}

	/**
	 * 批量插入
	 * 
	 * @param mList
	 */
	public synchronized void batchInsertGroupsChat(List<GroupsChat> mList)
	{
		if (mList != null && mList.size() > 0)
		{
			for (GroupsChat mGroupsChat : mList)
			{
				// Return values of the inserts are discarded, so the caller cannot tell new rows
				// from updated ones.
				mGroupsChat.resetImage();
				insertGroupsChat(mGroupsChat);
			}
		}
	}
	
	/**
	 * 修订数据，状态 1 改为 2
	 */
	public synchronized void batchReviseData()
	{
		// Every status 1 row is set to 2 with one update per row; synchronized only orders calls
		// on this same instance.
		List<GroupsChat> mResults = mGroupsChatDao.queryBuilder().where(Properties.Status.eq(1)).list();
	
		if(mResults != null && mResults.size() > 0)
		{
			for(GroupsChat groupsChat : mResults)
			{
				groupsChat.setStatus(2);
				
				mGroupsChatDao.update(groupsChat);
			}
		}
	}

	/**
	 * 准备上传的图片
	 */
	public List<GroupsChat> queryUnuploadChat()
	{
		// Picks rows with status 1 and type 1, highest id first, without loading their images.
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder()
				.where(Properties.Status.eq(1), Properties.Type.eq(1))
				.orderDesc()
				.orderDesc(Properties.G_chat_id, Properties.Created_at);

		return qb.list();
	}

	/**
	 * 查询图片对话
	 * 
	 * @param gchat
	 */
	public List<Image> queryAllImageChat(GroupsChat gchat)
	{
		// Returns null rather than an empty list when the group has no image chats; chats without
		// a stored image are skipped, so the list can be shorter than the chat count.
		List<GroupsChat> mList = mGroupsChatDao.queryBuilder()
				.where(Properties.Cg_id.eq(gchat.getCg_id().intValue()) , Properties.Type.eq(1)).orderDesc()
				.orderDesc(Properties.G_chat_id, Properties.Created_at).list();
		
		List<Image> imageList = null;

		if (mList != null && mList.size() > 0)
		{
			imageList = new ArrayList<Image>();
			
			for (GroupsChat chat : mList)
			{
				Image image = mImageDbUtils.queryImageByIds(chat.getG_chat_id() , chat.getLocal_id());
				if (image != null)
					imageList.add(image);
			}
			
		}

		return imageList;
	}

	/**
	 * 获取所在位置
	 * 
	 * @param gchat
	 */
	public int getImageChatPosition(GroupsChat gchat)
	{
		List<GroupsChat> mList = mGroupsChatDao.queryBuilder()
				.where(Properties.Cg_id.eq(gchat.getCg_id().intValue()),
						Properties.Type.eq(1))
				.orderDesc()
				.orderDesc(Properties.G_chat_id, Properties.Created_at).list();

		// Index of gchat in the list built by queryAllImageChat: same order, chats without a
		// stored image skipped. Returns -1 when gchat is not found there.
		int position = 0;

		if (mList != null)
		{
			for (GroupsChat chat : mList)
			{
				if (mImageDbUtils.queryImageByIds(chat.getG_chat_id() , chat.getLocal_id()) == null)
					continue;

				if (chat.getG_chat_id().intValue() == gchat.getG_chat_id().intValue()
						&& chat.getLocal_id().intValue() == gchat.getLocal_id().intValue())
					return position;

				position++;
			}
		}

		return -1;
	}

	public void removeGroupsChat(GroupsChat mChat)
	{
		if (mChat != null)
		{
			// The chat row is deleted by primary key in both branches; for type 1 the image held
			// in the entity's image field is deleted as well.
			if (mChat.getType().intValue() == 1)
			{
				mGroupsChatDao.deleteByKey(mChat.getId());

				mImageDbUtils.deleateImage(mChat.image);
			}
			else
			{
				mGroupsChatDao.deleteByKey(mChat.getId());
			}
		}
	}

	public void clearAllDatas()
	{
		// Empties the chat table only; image rows stay until ImageDbUtils.batchRemove clears them.
		mGroupsChatDao.deleteAll();
	}
}
