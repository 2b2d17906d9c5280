/*
 * Gson target for the discussion responses, with a single Comment in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Comment;

public class CommentHandler  extends JsonHandler{
    
	private static final long serialVersionUID = 1L;

	public Comment data;

}
