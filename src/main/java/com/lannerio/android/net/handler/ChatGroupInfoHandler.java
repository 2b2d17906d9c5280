/*
 * Gson target for the chat_groups/info response, a single ChatGroupInfo object in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.ChatGroupInfo;

public class ChatGroupInfoHandler  extends JsonHandler{

    private static final long serialVersionUID = -8592958874619041438L;

    public ChatGroupInfo data;
}
