/*
 * Turns the body of a Volley string response into app-wide broadcasts. onResponse hands the raw
 * text to the shared ThreadPoolManager as a ParseRunnble, whose run re-decodes it and calls
 * parseResultAndDeal on a pool thread. That method picks one branch by comparing mUrl, the
 * endpoint path given at construction, with fixed paths. It parses the JSON with Gson into the
 * matching JsonHandler subclass, in some branches stores the data through a db helper, and sends
 * the object in a Bundle through AppContext.sendBroadcast. mSubAction, when set, is passed as the
 * broadcast's second argument in some branches.
 */
package com.lannerio.android.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.AlbumHandler;
import com.lannerio.android.net.handler.ChatGroupInfoHandler;
import com.lannerio.android.net.handler.CommentHandler;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.KidWeightHandler;
import com.lannerio.android.net.handler.KidsRecordHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.net.handler.MediaCollectHandler;
import com.lannerio.android.net.handler.MessageHandler;
import com.lannerio.android.net.handler.NotifyHandler;
import com.lannerio.android.net.handler.QaDetailHandler;
import com.lannerio.android.net.handler.QaHandler;
import com.lannerio.android.net.handler.SchoolListHandler;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

public class CustomResponseListener implements Response.Listener<String> {
	/**
	 * Relative endpoint path, compared case-insensitively but as a whole string, so a path with a
	 * query or a trailing slash matches no branch and produces no broadcast.
	 */
	private String mUrl;
	/**
	 * Stays -1 unless the two-argument constructor is used; the branches that pass mSubAction to
	 * sendBroadcast forward it unchanged.
	 */
	private int mSubAction = -1;
	/**
	 * The singleton pool shared by every listener; each response becomes one task on it.
	 */
	ThreadPoolManager mThreadPooManager = ThreadPoolManager.getInstance();

	public CustomResponseListener(String url) {
		mUrl = url;
	}

	/**
	 * Delegates to the one-argument constructor first, so mUrl is set before mSubAction.
	 */
	public CustomResponseListener(String url, int subAction) {
		this(url);
		mSubAction = subAction;
	}

	@Override
	public void onResponse(String response) {
		try {
			mThreadPooManager.addTask(new ParseRunnble(response));
		} catch (JsonSyntaxException e) {
			Log.d("JsonSyntax", e.toString());
		}

	}

	/**
	 * Encodes with the platform default charset and decodes those bytes as UTF-8, so the text
	 * comes back unchanged wherever the default charset is UTF-8.
	 */
	private String getUtf8EncodeString(String message) {
		return new String(message.getBytes(), Charset.forName("UTF-8"));
	}

	/**
	 * Carries one response body to the pool; the initial empty string is always replaced by the
	 * constructor argument.
	 */
	class ParseRunnble implements Runnable {
		String result = "";

		public ParseRunnble(String result) {
			this.result = result;
		}

		@Override
		public void run() {
			// A JsonSyntaxException is logged under the tag JsonSyntax and that response is
			// dropped with no broadcast.
			try {
				parseResultAndDeal(getUtf8EncodeString(result));
			} catch (JsonSyntaxException e) {
				Log.d("JsonSyntax", e.toString());
			}
		}

	}

	/**
	 * Exactly one branch runs: for example mUrl "Chat_Groups" matches only the chat_groups branch,
	 * never chat_groups/chats, because equality is exact. Only public/statuses, statuses, messages
	 * and chat_groups check the code field; every other branch broadcasts the parsed object
	 * whatever its code, so its receivers must read code themselves.
	 */
	private void parseResultAndDeal(String result) throws JsonSyntaxException {
		// Logs the whole response body at error level under the tag net before any parsing.
		Log.e("net", result);
		if (mUrl.equalsIgnoreCase("public/statuses")) {
			AlbumHandler handler = new Gson()
					.fromJson(result, AlbumHandler.class);
			// Codes e1000 and e1006 end the branch with a code-only broadcast whose bundle is
			// null; the album rows are then not stored.
			if ("e1000".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"signature_error",
						1048580, null);
			} else if ("e1006".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"permission_denied",
						1048580, null);
			} else {
				Bundle bundle = new Bundle();
				AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();
				// The rows are inserted before the broadcast is sent, and both happen on the pool
				// thread.
				mAlbumDbUtils.batchInertAlbum(handler.data);
				bundle.putSerializable("albums", handler);
				// Same parsing and storage as the statuses branch below; only the action differs,
				// albumwall_refresh here and mybaby_refresh there.
				AppContext.getInstance().sendBroadcast(
						"albumwall_refresh", mSubAction, bundle);
			}
		} else if (mUrl.equalsIgnoreCase("statuses")) {
			AlbumHandler handler = new Gson()
					.fromJson(result, AlbumHandler.class);
			if ("e1000".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"signature_error",
						1048580, null);
			} else if ("e1006".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"permission_denied",
						1048580, null);
			} else {
				Bundle bundle = new Bundle();
				AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();
				mAlbumDbUtils.batchInertAlbum(handler.data);
				bundle.putSerializable("albums", handler);
				AppContext.getInstance().sendBroadcast(
						"mybaby_refresh", mSubAction,
						bundle);
			}

		} else if (mUrl.equalsIgnoreCase("auth/register")) {
			// The parsed object, code included, goes out under the key result_code without any
			// error-code check.
			JsonHandler handler = new Gson().fromJson(result,
					JsonHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("result_code", handler);
			AppContext.getInstance().sendBroadcast(
					"auth_request_authcode",
					1048581, bundle);

		} else if (mUrl.equalsIgnoreCase("auth/token")) {
			// auth/token and auth/login both parse to LoginHandler under the key authresult and
			// differ only in the action they broadcast.
			LoginHandler authResponse = new Gson().fromJson(result,
					LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", authResponse);
			AppContext.getInstance().sendBroadcast(
					"auth_check_authcode",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("auth/login")) {
			LoginHandler authResponse = new Gson().fromJson(result,
					LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", authResponse);
			AppContext.getInstance().sendBroadcast(
					"auth_login",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("messages")) {
			NotifyHandler handler = new Gson()
					.fromJson(result, NotifyHandler.class);
			if ("e1000".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"signature_error",
						1048580, null);
			} else if ("e1006".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"permission_denied",
						1048580, null);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("notify", handler);
				AppContext.getInstance().sendBroadcast(
						"notice", mSubAction, bundle);
			}
		}else if (mUrl.equalsIgnoreCase("messages/discussions")) {
			// Discussion notices are broadcast with the fixed value 1048581, unlike
			// album/discussions, which forwards mSubAction.
			CommentHandler handler = new Gson()
					.fromJson(result, CommentHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("notify_discuss", handler);
			AppContext.getInstance().sendBroadcast(
					"notify_discuss",
					1048581, bundle);
			
		
		} else if (mUrl.equalsIgnoreCase("class/kids")) {
			KidsRecordHandler handler = new Gson().fromJson(result,
					KidsRecordHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("class_kids_key", handler);
			AppContext.getInstance().sendBroadcast(
					"class_kids",
					1048581, bundle);
		
		} else if (mUrl.equalsIgnoreCase("album/discussions")) {
			CommentHandler handler = new Gson()
					.fromJson(result, CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("album_discuss",
					handler);
			AppContext.getInstance().sendBroadcast(
					"album_discuss", mSubAction, bundle);

			// 聊天群组列表
		} else if (mUrl.equalsIgnoreCase("chat_groups")) {
			// Chat group list; the only branch with a fixed second argument that also filters
			// e1000 and e1006.
			GroupChatSessionHandler handler = new Gson().fromJson(result,
					GroupChatSessionHandler.class);

			if ("e1000".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"signature_error",
						1048580, null);
			} else if ("e1006".equalsIgnoreCase(handler.code)) {
				AppContext.getInstance().sendBroadcast(
						"permission_denied",
						1048580, null);
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("chat_groups_key",
						handler);
				AppContext.getInstance().sendBroadcast(
						"chat_groups",
						1048581, bundle);
			}
			// 群聊天
		} else if (mUrl.equalsIgnoreCase("chat_groups/chats")) {
			// Group chat messages are stored through GroupsChatDbUtils before the broadcast, with
			// no code check, so the store runs for every response that parses.
			GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();
			MessageHandler handler = new Gson().fromJson(result,
					MessageHandler.class);
			mGroupsChatDbUtils.batchInsertGroupsChat(handler.data);
			Bundle bundle = new Bundle();
			bundle.putSerializable("group_message", handler);
			AppContext.getInstance().sendBroadcast(
					"groupchat_message", mSubAction, bundle);
			// 密码设置
		} else if (mUrl.equalsIgnoreCase("profile/set_password")) {
			LoginHandler handler = new Gson().fromJson(result,
					LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("password_set", handler);
			AppContext.getInstance().sendBroadcast(
					"password_setting",
					1048581, bundle);

		} else if (mUrl.equalsIgnoreCase("profile")) {
			LoginHandler handler = new Gson().fromJson(result,
					LoginHandler.class);
			Bundle bundle = new Bundle();
			// Overwrites the stored account with handler.data through the DbManager held by
			// AppContext, then broadcasts the same object under account_profile.
			AccountDbUtils mAccountDbUtils = new AccountDbUtils(AppContext
					.getInstance().mDbManager);
			mAccountDbUtils.updateAccount(handler.data);
			bundle.putSerializable("account_profile", handler);
			AppContext.getInstance().sendBroadcast("profile",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("school/search")) {
			SchoolListHandler schools = new Gson().fromJson(result,
					SchoolListHandler.class);
			Bundle bundle = new Bundle();
			// school/search and school/invited_schools use the same bundle key search_school;
			// receivers tell them apart by action.
			bundle.putSerializable("search_school", schools);
			AppContext.getInstance().sendBroadcast(
					"search_school",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("qa/replies")) {
			QaDetailHandler qa = new Gson().fromJson(result,
					QaDetailHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("qa_replies", qa);
			// Both qa branches forward mSubAction rather than a fixed value.
			AppContext.getInstance().sendBroadcast(
					"qa_detail", mSubAction, bundle);

		} else if (mUrl.equalsIgnoreCase("qa/search")) {
			QaHandler qas = new Gson().fromJson(result, QaHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("qa_search", qas);
			AppContext.getInstance().sendBroadcast(
					"qa_search", mSubAction, bundle);
		} else if (mUrl.equalsIgnoreCase("chat_groups/info")) {
			ChatGroupInfoHandler handler = new Gson().fromJson(result,
					ChatGroupInfoHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat_groups_info", handler);
			AppContext.getInstance().sendBroadcast(
					"get_chat_groups_info",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("album/set_kid")) {
			MediaCollectHandler handler = new Gson().fromJson(result,
					MediaCollectHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("collect_video", handler);
			AppContext.getInstance().sendBroadcast(
					"collection_video",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("profile/weight")) {
			KidWeightHandler handler = new Gson().fromJson(result,
					KidWeightHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("kid_weight", handler);
			AppContext.getInstance().sendBroadcast(
					"profile_weight",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("school/invited_schools")) {
			// Parsed like school/search, but broadcast under the action has_invited_schools.
			SchoolListHandler schools = new Gson().fromJson(result,
					SchoolListHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("search_school",
							schools);
			AppContext.getInstance().sendBroadcast(
					"has_invited_schools",
					1048581, bundle);
		}
	}
}
