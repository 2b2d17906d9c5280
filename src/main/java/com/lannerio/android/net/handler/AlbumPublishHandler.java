/*
 * Gson target for a response whose data is a single Album object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Album;

public class AlbumPublishHandler  extends JsonHandler{

	private static final long serialVersionUID = 8607866822332988937L;
	public Album data;
}
