/*
 * Gson target for a response whose data is a list of Homework rows.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Homework;

import java.util.List;

public class HomeworkHandler extends JsonHandler {
    private static final long serialVersionUID = -8592958874619041438L;
    public List<Homework> data;
}
