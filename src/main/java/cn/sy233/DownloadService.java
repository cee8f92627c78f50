package cn.sy233;

import android.os.Messenger;

import cn.sy233.sdk.download.impl.DownloadInfo;

/**
 * Commands to the download service. The MSG_ values are the Message.what codes both sides use.
 */
public interface DownloadService {
    int MSG_REGISTER = 1;
    int MSG_START = 2;
    int MSG_PAUSE = 3;
    int MSG_REMOVE = 4;
    int MSG_PAUSE_ALL = 5;
    int MSG_PROGRESS = 6;
    int MSG_TASK = 7;

    void register(Messenger client);

    void start(DownloadInfo info);

    void pause(String apkId);

    void remove(String apkId);

    void pauseAll();
}
