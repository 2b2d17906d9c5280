/*
 * Response wrapper extending JsonHandler whose data field holds a linked list of Relationship
 * entries.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Relationship;

import java.util.LinkedList;

public class RelationshipHandler extends JsonHandler {

	private static final long serialVersionUID = 1148979582835570031L;
	
	public LinkedList<Relationship> data;

}
