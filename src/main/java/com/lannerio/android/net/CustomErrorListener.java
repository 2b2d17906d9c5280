/*
 * Turns a failed Volley request into an app broadcast chosen by the request's relative url. Volley
 * calls onErrorResponse, which maps the url to a broadcast action name and sends it through
 * AppContext with a fixed code and no extra data. Urls that match no branch send nothing.
 */
package com.lannerio.android.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lannerio.android.AppContext;

public class CustomErrorListener implements Response.ErrorListener {
    /**
     * Must be non-null, because handlerError calls equalsIgnoreCase on it directly.
     */
    private String mUrl;
    /**
     * Stays -1 unless the two-argument constructor sets it.
     */
    private int mSubAction = -1;

    public CustomErrorListener(String url) {
        mUrl = url;
    }

    public CustomErrorListener(String url, int subAction) {
        this(url);
        mSubAction = subAction;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The VolleyError is passed on, but the broadcast chosen depends only on mUrl.
        handlerError(volleyError);
    }

    // Broadcasts a failure result for the request's url.
    private void handlerError(VolleyError volleyError) {

        // Matching is exact apart from case, so "Chat_Groups/Chats" selects groupchat_message,
        // while a url with a query string or a leading slash matches nothing. Every test is full
        // equality, so branch order does not change the result.
        if (mUrl.equalsIgnoreCase("public/statuses")) {
            // Each branch sends the same code 1048580 with null data; only the action name
            // differs.
            AppContext.getInstance().sendBroadcast("albumwall_refresh", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("statuses")) {
            AppContext.getInstance().sendBroadcast("mybaby_refresh", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("auth/register")) {
            AppContext.getInstance().sendBroadcast("auth_request_authcode", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("auth/token")) {
            AppContext.getInstance().sendBroadcast("auth_check_authcode", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("auth/login")) {
            AppContext.getInstance().sendBroadcast("auth_login", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("messages/discussions")) {
            AppContext.getInstance().sendBroadcast("notify_discuss", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("chat_groups/chats")) {
            AppContext.getInstance().sendBroadcast("groupchat_message", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("messages")) {
            AppContext.getInstance().sendBroadcast("notice", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("class/kids")) {
            AppContext.getInstance().sendBroadcast("class_kids", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("chat_groups")) {
            AppContext.getInstance().sendBroadcast("chat_groups", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("album/discussions")) {
            AppContext.getInstance().sendBroadcast("album_discuss", 1048580, null);
        } else if (mUrl.equalsIgnoreCase("school/search")) {
            AppContext.getInstance().sendBroadcast("search_school", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("qa/replies")) {
            AppContext.getInstance().sendBroadcast("qa_detail", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("qa/search")) {
            AppContext.getInstance().sendBroadcast("qa_search", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("chat_groups/info")) {
            AppContext.getInstance().sendBroadcast("get_chat_groups_info", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("album/set_kid")) {
            // album/set_kid reports under the collection_video action, a name not derived from its
            // url.
            AppContext.getInstance().sendBroadcast("collection_video", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("profile/set_password")) {
            AppContext.getInstance().sendBroadcast("password_setting", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("profile")) {
            AppContext.getInstance().sendBroadcast("profile", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("profile/weight")) {
            AppContext.getInstance().sendBroadcast("profile_weight", 1048580, null);

        } else if (mUrl.equalsIgnoreCase("school/invited_schools")) {
            // Last branch; any other url falls through without a broadcast.
            AppContext.getInstance().sendBroadcast("has_invited_schools", 1048580, null);
        }
    }
}
