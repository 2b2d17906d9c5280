/*
 * Callback that receives transferred byte counts during an upload.
 */
package com.lannerio.android.utils.uploadprogress;

/**
 * 上传进度监听回调接口
 *
 */
public interface ProgressListener {
      void transferred(long bytes);
}
