package cn.sy233.sdk.download.impl;

import cn.sy233.sdk.download.DownloadProgressInfo;

import org.xutils.db.annotation.Column;

/**
 * One download task of the download service: where from (mUri), where to (filePath), how far,
 * and the MD5 the file must have. Kept as a row per apkId.
 */
public class DownloadInfo {
    @Column(isId = true)
    public String apkId;
    @Column
    public String filePath;
    @Column
    public String packageName;
    @Column
    public String md5;
    @Column
    public String name;
    @Column
    public String mUri;
    @Column
    public long mTotalBytes;
    @Column
    public long mCurrentBytes;
    @Column
    public int isAutoInstall;
    @Column
    public boolean isNotifaction;
    @Column
    public boolean isSdk;
    public DownloadProgressInfo mProgressInfo;

    DownloadInfo() {
    }

    public DownloadInfo(String apkId, String filePath, String packageName, String md5) {
        this.apkId = apkId;
        this.filePath = filePath;
        this.packageName = packageName;
        this.md5 = md5;
    }
}
