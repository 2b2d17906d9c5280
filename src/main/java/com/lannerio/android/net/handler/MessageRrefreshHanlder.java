/*
 * Gson target for a response whose data is a list of MessageRefresh entries, plus the inherited
 * code.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.MessageRefresh;

import java.util.List;

public class MessageRrefreshHanlder extends JsonHandler {

    private static final long serialVersionUID = -541810462140578486L;

    public List<MessageRefresh> data;
}
