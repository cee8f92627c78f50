package cn.sy233;

import android.os.Messenger;

import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

/**
 * Client side of the download service; every call arrives on the main thread.
 */
public interface DownloadCallback {
    void onServiceConnected(Messenger messenger);

    void onServiceDisconnected(Messenger messenger);

    void onProgress(DownloadProgressInfo info);

    void onTaskUpdated(DownloadInfo task);
}
