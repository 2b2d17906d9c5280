/*
 * Gson target for the qa/replies response, a QuestionReplies object in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.QuestionReplies;

public class QaDetailHandler  extends JsonHandler{

	private static final long serialVersionUID = -8592958874619041438L;
	public QuestionReplies data;
}
