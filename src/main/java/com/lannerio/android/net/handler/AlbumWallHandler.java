/*
 * Gson target for a response whose data is a single Album object.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Album;

public class AlbumWallHandler  extends JsonHandler{

	private static final long serialVersionUID = -5629609745736494669L;
	public Album data;
}
