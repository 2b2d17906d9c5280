/*
 * Serializable pairing of one question Qa with the list of its reply Qa records.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.jz.Qa;

import java.util.List;

/**
 * 问题和答案
 *
 */
public class QuestionReplies extends BaseData {
	private static final long serialVersionUID = 426686672693355554L;
	public Qa question;
	public List<Qa> replies;
	
}
