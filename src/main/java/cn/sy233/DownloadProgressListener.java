/*
 * Receives every progress report from UpdateDownloadManager before any status rewrite.
 */
package cn.sy233;

import cn.sy233.sdk.download.DownloadProgressInfo;

public interface DownloadProgressListener {
    void onProgress(DownloadProgressInfo downloadProgressInfo);
}
