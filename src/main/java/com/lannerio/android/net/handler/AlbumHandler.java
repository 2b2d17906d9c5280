/*
 * Gson target holding a list of Album rows in data, plus the inherited code.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.common.Album;

import java.util.List;

public class AlbumHandler extends JsonHandler {
    private static final long serialVersionUID = -8592958874619041438L;
    public List<Album> data;
}
