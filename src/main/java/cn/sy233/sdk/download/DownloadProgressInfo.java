/*
 * Carries one download's progress across processes as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, with
 * apkId last.
 */
package cn.sy233.sdk.download;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sy233.DownloadProgressInfoCreator;

/**
 * Progress of one download (apkId) as the download service reports it.
 */
public class DownloadProgressInfo implements Parcelable {
    /**
     * Android finds this field by name when rebuilding instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new DownloadProgressInfoCreator();
    public long mOverallTotal;
    public long mOverallProgress;
    public int mTimeRemaining;
    public float mSpeed;
    public int mStatus;
    public String apkId;

    public DownloadProgressInfo(long total, long progress, int timeRemaining, float speed, int status) {
        this.mOverallTotal = total;
        this.mOverallProgress = progress;
        this.mTimeRemaining = timeRemaining;
        this.mSpeed = speed;
        this.mStatus = status;
    }

    public DownloadProgressInfo(Parcel in) {
        // Java evaluates these reads left to right, matching the write order: total, progress,
        // time remaining, speed, status.
        this(in.readLong(), in.readLong(), in.readInt(), in.readFloat(), in.readInt());
        this.apkId = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mOverallTotal);
        dest.writeLong(mOverallProgress);
        dest.writeInt(mTimeRemaining);
        dest.writeFloat(mSpeed);
        dest.writeInt(mStatus);
        // apkId is written last and read last, outside the five-argument constructor; any new
        // field has to be read at the same point it is written.
        dest.writeString(apkId);
    }

    @Override
    public String toString() {
        return "DownloadProgressInfo{" + apkId + " " + mOverallProgress + "/" + mOverallTotal + " status=" + mStatus + "}";
    }
}
