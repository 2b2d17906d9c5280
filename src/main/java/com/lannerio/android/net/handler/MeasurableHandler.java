/*
 * Gson target for a response whose data is a list of Measurable entries.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Measurable;

import java.util.List;

public class MeasurableHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public List<Measurable> data;
}
