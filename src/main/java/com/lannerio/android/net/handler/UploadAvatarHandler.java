/*
 * Response wrapper extending JsonHandler that carries an UploadAvatar object as its data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.UploadAvatar;

public class UploadAvatarHandler extends JsonHandler {

	private static final long serialVersionUID = 1L;

	public UploadAvatar data;

}
