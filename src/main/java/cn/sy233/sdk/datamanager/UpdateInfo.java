/*
 * One offered update and its download state, stored as a row keyed by gameId, copied with copy()
 * and compared by gameId alone.
 */
package cn.sy233.sdk.datamanager;

import cn.sy233.sdk.download.impl.DownloadInfo;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

/**
 * An offered update (game APK or SDK plugin) and its download state, one row per gameId.
 */
public class UpdateInfo implements Serializable, Cloneable {
    @Column(isId = true)
    public String gameId;
    @Column
    public String packageName;
    @Column
    public String downloadUrl;
    @Column
    public String md5;
    @Column
    public String gameName;
    @Column
    public String filePath;
    @Column
    public boolean isSdk;
    @Column
    public long fileSize;
    @Column
    public int state;
    public transient DownloadInfo downloadInfo;

    public UpdateInfo copy() {
        try {
            // Object.clone makes a shallow copy, so the copy shares downloadInfo. The class is
            // Cloneable, so this exception is not expected.
            return (UpdateInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only gameId matters, as for hashCode and the row key, so an entry whose state or path
        // changed still counts as the same update.
        return o instanceof UpdateInfo && String.valueOf(gameId).equals(((UpdateInfo) o).gameId);
    }

    @Override
    public int hashCode() {
        return String.valueOf(gameId).hashCode();
    }
}
