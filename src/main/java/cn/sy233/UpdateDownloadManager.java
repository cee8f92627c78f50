/*
 * Keeps the lists of update downloads and drives a bound download service. Start, pause and delete
 * requests become ServiceCallbacks posted to a main-looper DownloadHandler, which binds the
 * service on first use and runs the callback once the proxy is connected. The service reports back
 * through onProgress, and updateProgress applies each report to every entry with the same game id
 * in groups, the active list and the finished list. It also moves completed entries to the
 * finished list and saves states on a three-thread executor. Entries are loaded from the database
 * at construction, and the binding is released whenever the active list becomes empty.
 */
package cn.sy233;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.xutils.db.ex.DbException;

public class UpdateDownloadManager implements DownloadCallback {
    /**
     * The group StartDownloadCallback adds each started download to.
     */
    public static final int STARTED_GROUP = 11;
    /**
     * MSG_START_SERVICE binds the service if needed; MSG_START_TASK runs a callback after
     * ServiceWaiter sees the connection.
     */
    static final int MSG_START_SERVICE = 16;
    static final int MSG_START_TASK = 17;
    private static UpdateDownloadManager instance;
    public static int ACTION_PAUSE = 3;
    public static int ACTION_DELETE = 2;
    /**
     * Set from the first MSG_START_SERVICE until releaseService; whether a new bind happens
     * depends on this field, not on downloadService.
     */
    ServiceConnector bridge;
    /**
     * Volatile so that the ServiceWaiter thread sees the value set by onServiceConnected; it is
     * null before the connection and after releaseService.
     */
    volatile DownloadService downloadService;
    ThreadPoolExecutor executor;
    List<UpdateInfo> finished = new ArrayList();
    /**
     * Maps a group id to its entries; updateProgress scans every group, and nothing in this class
     * removes entries from a group.
     */
    private SparseArray<List<UpdateInfo>> groups;
    private Handler handler;
    List<UpdateInfo> items = new ArrayList();
    private Map<String, ProgressObserver> listeners;
    Context mContext;
    DatabaseManager mDatabaseManager;
    private DownloadProgressListener progressListener;
    /**
     * A scratch list that each updateProgress call refills with entries that have reached state
     * 200.
     */
    private List<UpdateInfo> updates;

    public interface ServiceCallback {
        void onReady(DownloadService downloadService);
    }

    public static synchronized UpdateDownloadManager getInstance(Context context) {
        synchronized (UpdateDownloadManager.class) {
            if (instance == null) {
                // Keeps the application context, so the singleton does not hold the caller's
                // Activity.
                instance = new UpdateDownloadManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    public ThreadPoolExecutor getExecutor() {
        return this.executor;
    }

    private UpdateDownloadManager(Context context) {
        this.mContext = context;
        this.groups = new SparseArray<>();
        this.updates = new ArrayList();
        this.executor = new ScheduledThreadPoolExecutor(3);
        // Because the handler runs on the main looper, every ServiceCallback's onReady runs on the
        // main thread.
        this.handler = new DownloadHandler(this, Looper.getMainLooper());
        loadUpdates();
        this.listeners = new HashMap();
    }

    private void postTask(ServiceCallback callback) {
        this.handler.sendMessage(this.handler.obtainMessage(MSG_START_SERVICE, callback));
    }

    private void loadUpdates() {
        this.mDatabaseManager = DatabaseFactory.create(this.mContext);
        try {
            List<UpdateInfo> infos = this.mDatabaseManager.findAll(UpdateInfo.class);
            if (infos != null) {
                // The stored order is reversed before entries are sorted into the lists.
                Collections.reverse(infos);
                if (infos != null && infos.size() > 0) {
                    for (UpdateInfo info : infos) {
                        // State 200 goes to finished, 202 goes to neither list, and any other
                        // state joins items. Example: an entry stored as 198 whose DownloadInfo
                        // shows 40 of 100 bytes comes back in items as 193 with progress 40 of
                        // 100, and the 193 is not written back here.
                        if (info.state == 200) {
                            this.finished.add(info);
                        } else if (info.state != 202) {
                            DownloadInfo downloadInfo = this.mDatabaseManager.findById(DownloadInfo.class, info.gameId);
                            if (downloadInfo != null) {
                                info.state = 193;
                                DownloadProgressInfo progressInfo = new DownloadProgressInfo(downloadInfo.mTotalBytes, downloadInfo.mCurrentBytes, 0, 0.0f, info.state);
                                progressInfo.apkId = info.gameId;
                                downloadInfo.mProgressInfo = progressInfo;
                                info.downloadInfo = downloadInfo;
                            }
                            this.items.add(info);
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void startDownload(UpdateInfo info) {
        postTask(new StartDownloadCallback(this, info));
    }

    public void resumeDownload(DownloadInfo info) {
        // Calls the proxy directly instead of going through postTask, so the service must already
        // be connected; pauseAll has the same precondition.
        this.downloadService.start(info);
    }

    public void pauseDownload(UpdateInfo info) {
        postTask(new PauseDownloadCallback(this, info));
    }

    public void deleteDownload(UpdateInfo info) {
        postTask(new DeleteDownloadCallback(this, info));
    }

    public void pauseAll() {
        this.downloadService.pauseAll();
    }

    /**
     * Iterates over a copy so that list.remove cannot break the loop. ACTION_DELETE with clear
     * deletes each entry, and without clear it does nothing. ACTION_PAUSE pauses each entry and
     * ignores clear.
     */
    public void applyAction(List<UpdateInfo> list, int action, boolean clear) {
        List<UpdateInfo> copied = new ArrayList<>();
        copied.addAll(list);
        for (UpdateInfo info : copied) {
            if (action == ACTION_DELETE) {
                if (clear) {
                    deleteDownload(info);
                    // Only the delete is queued; DeleteDownloadCallback removes the entry from
                    // items and finished again when it runs.
                    list.remove(info);
                }
            } else if (action == ACTION_PAUSE) {
                pauseDownload(info);
            }
        }
        copied.clear();
    }

    public List<UpdateInfo> getActiveList() {
        // Returns the live list, not a copy, so it changes as downloads start, finish and are
        // deleted.
        return this.items;
    }

    public List<UpdateInfo> getFinishedList() {
        return this.finished;
    }

    public void addListener(String tag, ProgressObserver observer) {
        this.listeners.put(tag, observer);
    }

    public void removeListener(String tag) {
        this.listeners.remove(tag);
    }

    public void setProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
    }

    public void notifyListeners(String apkId, int state) {
        for (String key : this.listeners.keySet()) {
            this.listeners.get(key).onStateChanged(apkId, state);
        }
    }

    /**
     * Example: a report for game g1 with status 200 sets 200 on every g1 entry in groups, items
     * and finished. The group copy is collected, removed from items, and put at the head of
     * finished unless an entry with the same package name is already there. Any group entry
     * already at 200 is collected as well, even when the report is for another game.
     */
    void updateProgress(DownloadProgressInfo info) {
        this.updates.clear();
        for (int i = 0; i < this.groups.size(); i++) {
            // An entry added by StartDownloadCallback is the same object in its group and in
            // items, so applyProgress runs on it twice and queues two state writes.
            for (UpdateInfo entry : this.groups.get(this.groups.keyAt(i))) {
                applyProgress(info, entry);
                if (entry.state == 200) {
                    this.updates.add(entry);
                }
            }
        }
        for (UpdateInfo entry : this.items) {
            applyProgress(info, entry);
        }
        for (UpdateInfo entry : this.finished) {
            applyProgress(info, entry);
        }
        // Move finished downloads from the active list to the finished list
        for (UpdateInfo done : this.updates) {
            this.items.remove(done);
            if (!containsPackage(this.finished, done.packageName)) {
                this.finished.add(0, done);
            }
        }
    }

    private boolean containsPackage(List<UpdateInfo> list, String packageName) {
        boolean contains = false;
        for (UpdateInfo info : list) {
            // There is no early exit, so the whole list is scanned; every entry's packageName must
            // be non-null because equals is called on it.
            contains = info.packageName.equals(packageName) || contains;
        }
        return contains;
    }

    private void applyProgress(DownloadProgressInfo progressInfo, UpdateInfo entry) {
        if (progressInfo.apkId.equals(entry.gameId)) {
            entry.state = progressInfo.mStatus;
            Logger.debug(entry.toString());
            if (entry.downloadInfo == null) {
                // An entry loaded without a DownloadInfo gets one built here so that the progress
                // has a place to be stored.
                entry.downloadInfo = new DownloadInfo(entry.gameId, entry.filePath, entry.packageName, entry.md5);
                entry.downloadInfo.name = entry.gameName;
                entry.downloadInfo.mUri = entry.downloadUrl;
            }
            // The same DownloadProgressInfo object is stored in every matching entry, so a later
            // change to it shows up in all of them.
            entry.downloadInfo.mProgressInfo = progressInfo;
            persistState(entry);
        }
    }

    /**
     * Writes run on a pool of three threads; each saves the entry's state as it is when it runs.
     */
    public void persistState(UpdateInfo info) {
        this.executor.execute(new PersistStateTask(this, info));
    }

    private DownloadProgressInfo buildProgressInfo(UpdateInfo info) {
        DownloadProgressInfo progressInfo;
        // Reuses the last stored progress object and overwrites its status with the entry's state,
        // which changes it for every entry sharing it; without one, builds a report with zero
        // progress.
        if (info.downloadInfo == null || info.downloadInfo.mProgressInfo == null) {
            progressInfo = new DownloadProgressInfo(info.fileSize, 0, 0, 0.0f, info.state);
            progressInfo.apkId = info.gameId;
        } else {
            progressInfo = info.downloadInfo.mProgressInfo;
            progressInfo.mStatus = info.state;
        }
        return progressInfo;
    }

    /**
     * Returns null when no record exists or when the read fails.
     */
    public DownloadInfo queryDownload(String apkId) {
        DownloadInfo downloadInfo = null;
        try {
            downloadInfo = this.mDatabaseManager.findById(DownloadInfo.class, apkId);
            return downloadInfo;
        } catch (DbException e) {
            e.printStackTrace();
            return downloadInfo;
        }
    }

    @Override
    public void onServiceDisconnected(Messenger messenger) {
    }

    public void addGroup(int groupId, List<UpdateInfo> list) {
        if (list != null) {
            List<UpdateInfo> infos = this.groups.get(groupId);
            if (infos != null) {
                infos.addAll(list);
                return;
            }
            List<UpdateInfo> group = new ArrayList<>();
            group.addAll(list);
            this.groups.put(groupId, group);
        }
    }

    public void addItem(int groupId, UpdateInfo info) {
        List<UpdateInfo> list = new ArrayList<>();
        list.add(info);
        addGroup(groupId, list);
    }

    @Override
    public void onProgress(DownloadProgressInfo info) {
        // The progress listener sees the service's raw status, before the default branch below
        // rewrites it.
        if (this.progressListener != null) {
            this.progressListener.onProgress(info);
        }
        Logger.debug(info.toString());
        switch (info.mStatus) {
            case 0:
            case 193:
            case 198:
            case 201:
            case 202:
            case 204:
                break;
            case 200:
                queryDownload(info.apkId);
                break;
            default:
                // For any status not listed above, shows its message if StatusMessages has one,
                // then treats the download as paused (193), which is what entries and observers
                // receive.
                String tag = StatusMessages.getMessage(info.mStatus);
                if (!TextUtils.isEmpty(tag)) {
                    Toast.makeText(this.mContext.getApplicationContext(), tag, Toast.LENGTH_SHORT).show();
                }
                info.mStatus = 193;
                break;
        }
        updateProgress(info);
        // With nothing active the binding is dropped; because bridge is then null, the next
        // postTask binds again.
        if (this.items.size() == 0) {
            releaseService();
        }
        notifyListeners(info.apkId, info.mStatus);
    }

    @Override
    public void onTaskUpdated(DownloadInfo task) {
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        this.downloadService = ServiceProxyFactory.create(messenger);
        // Hands the service this side's messenger so that it can send progress back.
        this.downloadService.register(this.bridge.getMessenger());
    }

    public void cancelAll() {
        // Each delete is queued through postTask, while both lists are emptied at once.
        applyAction(this.items, ACTION_DELETE, true);
        applyAction(this.finished, ACTION_DELETE, true);
    }

    public void removeItem(UpdateInfo info) {
        this.finished.remove(info);
        this.items.remove(info);
    }

    public void clearAll() {
        // The pauses are only queued; the listeners and lists are cleared and the binding released
        // before they run.
        applyAction(this.items, ACTION_PAUSE, true);
        this.listeners.clear();
        this.finished.clear();
        this.items.clear();
        releaseService();
    }

    private void releaseService() {
        if (this.bridge != null) {
            this.bridge.unbind(this.mContext);
            this.downloadService = null;
            this.bridge = null;
        }
    }

    public class ServiceWaiter implements Runnable {
        private ServiceCallback callback;

        public ServiceWaiter(ServiceCallback task) {
            this.callback = task;
        }

        @Override
        public void run() {
            // Wait until the download service is connected
            while (UpdateDownloadManager.this.downloadService == null) {
                // Runs on an executor thread and keeps one of its three threads busy, checking
                // every 100 ms; an interrupt is printed and the polling goes on.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Hands the callback back to the main thread, where DownloadHandler runs it with the
            // connected service.
            UpdateDownloadManager.this.handler.sendMessage(UpdateDownloadManager.this.handler.obtainMessage(MSG_START_TASK, this.callback));
        }
    }
}
