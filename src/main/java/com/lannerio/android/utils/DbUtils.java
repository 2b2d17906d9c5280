/*
 * Empties the server-derived tables, partly through the album, notice and kid-record helper
 * classes and partly by deleting all rows of DAOs from the common and JZ sessions held by the
 * application's database manager.
 */
package com.lannerio.android.utils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.CommonDaoSession;
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.db.jz.JZ_DaoSession;

/**
 * 清除缓存用到的数据库操作
 */
public class DbUtils {

	/**
	 * 删除从服务器取来、可以重新获取的数据：服务器相册 (本地待上传的相册保留)、通知、群组、
	 * 宝宝列表，以及育儿内容 (资讯、作业、专家课堂、问答)。账号数据、聊天记录和发布范围保留。
	 * 在调用线程上同步执行 (调用方 SettingActivity.ClearCacheTask 已在后台线程，
	 * 完成后由它发出 "cache_clear" 广播)。
	 */
	public static void clearCache() {
		new AlbumDbUtils().deleteUnUploadingAlbum();
		new NoticeDbUtils().batchRemove();
		new KidRecordDbUtils().batchRemove();

		// Both sessions come from the AppContext instance's mDbManager, so this must run after the
		// application object has set it up.
		CommonDaoSession commonSession = AppContext.getInstance().mDbManager
				.getCommonDaoSession();
		commonSession.getGroupsDao().deleteAll();

		JZ_DaoSession jzSession = AppContext.getInstance().mDbManager.getJzDaoSession();
		jzSession.getIssueDao().deleteAll();
		jzSession.getArticleDao().deleteAll();
		jzSession.getHomeworkDao().deleteAll();
		jzSession.getHomeworkArticleDao().deleteAll();
		jzSession.getMediaAlbumDao().deleteAll();
		jzSession.getMediaAlbumTrackDao().deleteAll();
		jzSession.getQaDao().deleteAll();
	}
}
