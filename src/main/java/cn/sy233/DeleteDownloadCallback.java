/*
 * Once the download service is ready, removes one update download from both lists, the service and
 * the database. It then sends a last progress report so that entries and listeners pick up the
 * final state.
 */
package cn.sy233;

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

import org.xutils.db.ex.DbException;

class DeleteDownloadCallback implements UpdateDownloadManager.ServiceCallback {
    final UpdateDownloadManager manager;
    final UpdateInfo updateInfo;

    DeleteDownloadCallback(UpdateDownloadManager manager, UpdateInfo updateInfo) {
        this.manager = manager;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onReady(DownloadService service) {
        this.manager.items.remove(this.updateInfo);
        this.manager.finished.remove(this.updateInfo);
        this.manager.downloadService.remove(this.updateInfo.gameId);
        try {
            this.manager.mDatabaseManager.delete(UpdateInfo.class, this.updateInfo.gameId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // State 202 is kept and any other state becomes 0, and that value goes out in the progress
        // report.
        if (this.updateInfo.state != 202) {
            this.updateInfo.state = 0;
        }
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(0, 0, 0, 0.0f, this.updateInfo.state);
        DownloadInfo downloadInfo = this.updateInfo.downloadInfo;
        if (downloadInfo != null) {
            progressInfo.mOverallTotal = downloadInfo.mTotalBytes;
            progressInfo.mOverallProgress = downloadInfo.mCurrentBytes;
        }
        progressInfo.apkId = this.updateInfo.gameId;
        // updateProgress gives the state to matching entries still held in groups; onProgress then
        // notifies listeners and unbinds the service if nothing is active.
        this.manager.updateProgress(progressInfo);
        this.manager.onProgress(progressInfo);
    }
}
