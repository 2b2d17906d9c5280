/*
 * Pairs a local image path with a disk cache key made from it by UIUtils.hashKeyForDisk. A null or
 * empty path leaves the key null.
 */
package com.lannerio.android.utils.localcache;

import android.text.TextUtils;

import com.lannerio.android.utils.UIUtils;

public class ImageData {
    public String key;
    public String localpath;
    public boolean isDiaplaySourceImage = false;

    public ImageData(String localpath) {

        if (!TextUtils.isEmpty(localpath)) {
            key = UIUtils.hashKeyForDisk(localpath);
        }
        this.localpath = localpath;
    }

}
