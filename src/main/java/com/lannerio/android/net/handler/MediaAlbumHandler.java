/*
 * Gson target for a response whose data is a list of MediaAlbum rows.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.jz.MediaAlbum;

import java.util.List;

public class MediaAlbumHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public List<MediaAlbum> data;
}
