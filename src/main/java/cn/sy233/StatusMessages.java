/*
 * Maps a download status code to the Chinese toast text shown to the player.
 */
package cn.sy233;

import cn.sy233.sdk.download.impl.DownloaderService;

/**
 * Toast text for the download service's failure statuses; "" for the others.
 */
public final class StatusMessages {
    private StatusMessages() {}

    public static String getMessage(int status) {
        switch (status) {
            case DownloaderService.STATUS_FAILED:
                return "下载失败，请检查网络";
            case DownloaderService.STATUS_FILE_ERROR:
                return "文件无法写入";
            case DownloaderService.STATUS_MD5_ERROR:
                return "文件校验失败，请重新下载";
            default:
                // Every status other than the three above yields "".
                return "";
        }
    }
}
