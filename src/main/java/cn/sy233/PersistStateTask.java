package cn.sy233;

import cn.sy233.sdk.datamanager.UpdateInfo;

import org.xutils.db.ex.DbException;

/**
 * Writes only the state column, so other in-memory changes are not saved by this task. A
 * DbException is logged and dropped.
 */
class PersistStateTask implements Runnable {
    final UpdateDownloadManager manager;
    final UpdateInfo updateInfo;

    PersistStateTask(UpdateDownloadManager manager, UpdateInfo updateInfo) {
        this.manager = manager;
        this.updateInfo = updateInfo;
    }

    @Override
    public void run() {
        // The state is read and written under the entry's lock, so a write never lands after a
        // later one with an older state.
        synchronized (this.updateInfo) {
            try {
                this.manager.mDatabaseManager.update(this.updateInfo, "state");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
