/*
 * Gson target for a response whose data is a single Leave.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Leave;

public class LeaveHandler extends JsonHandler {
    private static final long serialVersionUID = -3504132973288353647L;
    public Leave data;
}
