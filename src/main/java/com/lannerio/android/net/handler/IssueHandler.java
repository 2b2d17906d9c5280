/*
 * Gson target for a response whose data is a list of Issue rows, plus the inherited code.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.Issue;

import java.util.List;

public class IssueHandler extends JsonHandler {

    /**
     * issue result handler
     */
    private static final long serialVersionUID = -8592958874619041438L;
    public List<Issue> data;
}
