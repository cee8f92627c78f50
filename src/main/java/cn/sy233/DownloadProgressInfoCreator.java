/*
 * A Parcelable creator that rebuilds a DownloadProgressInfo through its Parcel constructor and
 * allocates typed arrays; the untyped overrides delegate to the typed methods.
 */
package cn.sy233;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sy233.sdk.download.DownloadProgressInfo;

public final class DownloadProgressInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return parseInfo(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newInfoArray(size);
    }

    public DownloadProgressInfo parseInfo(Parcel in) {
        return new DownloadProgressInfo(in);
    }

    public DownloadProgressInfo[] newInfoArray(int size) {
        return new DownloadProgressInfo[size];
    }
}
