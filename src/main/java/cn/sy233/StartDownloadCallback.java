/*
 * Starts one update download once the service is ready. It builds a DownloadInfo task from the
 * UpdateInfo and sets the entry to state 198. The entry goes to the head of the active list and is
 * saved and added to the started group. Only then is the task handed to the service.
 */
package cn.sy233;

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

import org.xutils.db.ex.DbException;

class StartDownloadCallback implements UpdateDownloadManager.ServiceCallback {
    final UpdateDownloadManager manager;
    final UpdateInfo updateInfo;

    StartDownloadCallback(UpdateDownloadManager manager, UpdateInfo updateInfo) {
        this.manager = manager;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onReady(DownloadService service) {
        int autoInstall = 1;
        DownloadInfo task = new DownloadInfo(this.updateInfo.gameId, this.updateInfo.filePath, this.updateInfo.packageName, this.updateInfo.md5);
        task.name = this.updateInfo.gameName;
        task.mUri = this.updateInfo.downloadUrl;
        task.mTotalBytes = this.updateInfo.fileSize;
        // SDK downloads get isAutoInstall 0 and no notification; all others get 1 and a
        // notification.
        if (this.updateInfo.isSdk) {
            autoInstall = 0;
        }
        task.isAutoInstall = autoInstall;
        task.isNotifaction = !this.updateInfo.isSdk;
        task.isSdk = this.updateInfo.isSdk;
        this.updateInfo.downloadInfo = task;
        this.updateInfo.state = 198;
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(this.updateInfo.fileSize, 0, 0, 0.0f, this.updateInfo.state);
        DownloadInfo downloadInfo = this.updateInfo.downloadInfo;
        if (downloadInfo != null) {
            progressInfo.mOverallProgress = downloadInfo.mCurrentBytes;
        }
        progressInfo.apkId = this.updateInfo.gameId;
        // The contains check stops a restart from adding the entry twice, and removing it from
        // finished moves a completed entry back to active when it is downloaded again.
        if (!this.manager.items.contains(this.updateInfo)) {
            this.manager.items.add(0, this.updateInfo);
        }
        this.manager.finished.remove(this.updateInfo);
        try {
            this.manager.mDatabaseManager.save(this.updateInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Registering under the group lets updateProgress move the entry to finished on completion.
        // Each start appends again, so repeated starts leave duplicate entries in the group.
        this.manager.addItem(UpdateDownloadManager.STARTED_GROUP, this.updateInfo);
        // Entries are set to 198 before the service starts, so any later report from the service
        // lands on top of this one.
        this.manager.updateProgress(progressInfo);
        this.manager.downloadService.start(task);
    }
}
