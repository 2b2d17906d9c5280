/*
 * Gson target for the class/kids response, with a list of Kid rows in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Kid;

import java.util.List;

public class KidsRecordHandler extends JsonHandler {

    private static final long serialVersionUID = -8592958874619041438L;

    public List<Kid> data;

}
