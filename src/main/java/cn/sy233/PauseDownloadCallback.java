/*
 * Once the service is ready, pauses one update download and reports the resulting state through
 * updateProgress and onProgress.
 */
package cn.sy233;

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

class PauseDownloadCallback implements UpdateDownloadManager.ServiceCallback {
    final UpdateDownloadManager manager;
    final UpdateInfo updateInfo;

    PauseDownloadCallback(UpdateDownloadManager manager, UpdateInfo updateInfo) {
        this.manager = manager;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onReady(DownloadService service) {
        // Only states 198 and 201 become 193; any other state is reported as it is, though the
        // service is asked to pause in every case.
        if (this.updateInfo.state == 198 || this.updateInfo.state == 201) {
            this.updateInfo.state = 193;
        }
        this.manager.downloadService.pause(this.updateInfo.gameId);
        // The total starts as the stored file size and is replaced by the DownloadInfo byte counts
        // when one is attached.
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(this.updateInfo.fileSize, 0, 0, 0.0f, this.updateInfo.state);
        DownloadInfo downloadInfo = this.updateInfo.downloadInfo;
        if (downloadInfo != null) {
            progressInfo.mOverallTotal = downloadInfo.mTotalBytes;
            progressInfo.mOverallProgress = downloadInfo.mCurrentBytes;
        }
        progressInfo.apkId = this.updateInfo.gameId;
        this.manager.updateProgress(progressInfo);
        this.manager.onProgress(progressInfo);
    }
}
