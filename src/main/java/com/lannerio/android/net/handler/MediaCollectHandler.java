/*
 * Gson target for the album/set_kid response, with one Album in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Album;

public class MediaCollectHandler  extends JsonHandler{

	private static final long serialVersionUID = -5629609745736494669L;
	public Album data;
}
