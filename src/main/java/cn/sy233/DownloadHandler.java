/*
 * A handler on the main looper that runs ServiceCallbacks once the download service is bound and
 * connected.
 */
package cn.sy233;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sy233.sdk.download.impl.DownloaderService;

class DownloadHandler extends Handler {
    final UpdateDownloadManager manager;

    DownloadHandler(UpdateDownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case UpdateDownloadManager.MSG_START_SERVICE:
                UpdateDownloadManager.ServiceCallback task = (UpdateDownloadManager.ServiceCallback) msg.obj;
                // With no binding yet, bind the service and let a ServiceWaiter poll on the
                // executor until it connects; the waiter then reposts the callback as
                // MSG_START_TASK.
                if (this.manager.bridge == null) {
                    this.manager.bridge = ServiceLauncher.launch(this.manager, DownloaderService.class);
                    this.manager.bridge.bind(this.manager.mContext);
                    this.manager.executor.execute(this.manager.new ServiceWaiter(task));
                    return;
                }
                // The binding exists, so run at once; downloadService may still be null if the
                // connection has not arrived yet.
                if (task != null) {
                    task.onReady(this.manager.downloadService);
                    return;
                }
                return;
            case UpdateDownloadManager.MSG_START_TASK:
                UpdateDownloadManager.ServiceCallback task2 = (UpdateDownloadManager.ServiceCallback) msg.obj;
                if (task2 != null) {
                    task2.onReady(this.manager.downloadService);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
