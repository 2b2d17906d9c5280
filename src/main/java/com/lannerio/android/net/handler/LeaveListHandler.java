/*
 * Gson target for a response whose data is a list of Leave entries.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Leave;

import java.util.List;

public class LeaveListHandler extends JsonHandler {
    private static final long serialVersionUID = 6573469980759631476L;
    public List<Leave> data;
}
