/*
 * Commands arrive on a main-looper Handler through the Messenger, while every download and removal
 * runs on one background thread in the order queued. The active map links the two: the handler
 * adds or drops entries, and a running task checks at each buffer that its own DownloadInfo is
 * still mapped, stopping otherwise. Each task resumes from its file, fetches or only verifies,
 * then saves its row and reports the final status to the registered client.
 */
package cn.sy233.sdk.download.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.sy233.DatabaseFactory;
import cn.sy233.DatabaseManager;
import cn.sy233.DownloadService;
import cn.sy233.HttpManager;
import cn.sy233.IoUtils;
import cn.sy233.Logger;
import cn.sy233.PasswordEncoder;
import cn.sy233.sdk.download.DownloadProgressInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

import org.xutils.db.ex.DbException;

/**
 * Downloads for the client bound through a Messenger (DownloadService's MSG_ codes), one task at a
 * time. A task resumes from the bytes already in its file (HTTP Range), is kept as a DownloadInfo
 * row, reports 201 about every 1% while it runs and 200 only once the file's MD5 matches; a paused
 * task reports 193, a failed one STATUS_*.
 */
public class DownloaderService extends Service {
    public static final int STATUS_FAILED = 491;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_MD5_ERROR = 493;
    /**
     * Keyed by apkId; a task may run only while this map holds its very DownloadInfo object, so a
     * later start for the same apkId also stops an older one.
     */
    private final Map<String, DownloadInfo> active = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private DatabaseManager database;
    /**
     * Set by MSG_REGISTER; until then send drops every message.
     */
    private Messenger client;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadService.MSG_REGISTER:
                    client = (Messenger) msg.obj;
                    break;
                case DownloadService.MSG_START:
                    start((DownloadInfo) msg.obj);
                    break;
                case DownloadService.MSG_PAUSE:
                    // Dropping the entry is the whole pause: a running fetch returns 193 at its
                    // next buffer, and a queued task returns at its first check without reporting.
                    active.remove((String) msg.obj);
                    break;
                case DownloadService.MSG_REMOVE:
                    remove((String) msg.obj);
                    break;
                case DownloadService.MSG_PAUSE_ALL:
                    active.clear();
                    break;
                default:
                    break;
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        database = DatabaseFactory.create(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Clearing first makes a running fetch stop at its next buffer; shutdown still runs queued
        // tasks, but downloads among them return at once.
        active.clear();
        executor.shutdown();
        super.onDestroy();
    }

    private void start(final DownloadInfo info) {
        active.put(info.apkId, info);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    private void remove(final String apkId) {
        // The entry goes first so a running download stops; the deletion is queued behind it, so
        // the file is deleted only after writing has ended.
        active.remove(apkId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadInfo saved = database.findById(DownloadInfo.class, apkId);
                    if (saved != null) {
                        new File(saved.filePath).delete();
                        database.delete(DownloadInfo.class, apkId);
                    }
                } catch (DbException e) {
                    Logger.log("download remove", e);
                }
            }
        });
    }

    private void download(DownloadInfo info) {
        if (active.get(info.apkId) != info) {
            return;
        }
        File file = new File(info.filePath);
        // Bytes already on disk are the resume offset; a missing file gives 0.
        info.mCurrentBytes = file.length();
        save(info);
        send(DownloadService.MSG_TASK, info);
        // Example: mTotalBytes 5000 and a 5000-byte file skip the network and only check the MD5;
        // a total of 0 always fetches.
        int status = info.mTotalBytes > 0 && info.mCurrentBytes >= info.mTotalBytes ? verify(info, file) : fetch(info, file);
        // The two-argument remove drops the entry only if it is still this object, leaving a newer
        // task for the same apkId in place.
        active.remove(info.apkId, info);
        save(info);
        report(info, status);
    }

    private int fetch(DownloadInfo info, File file) {
        // Example: 4096 bytes on disk send "bytes=4096-", asking only for the rest.
        Request request = new Request.Builder().url(info.mUri).header("Range", "bytes=" + info.mCurrentBytes + "-").build();
        Response response = null;
        RandomAccessFile out = null;
        try {
            response = HttpManager.getInstance().getClient().newCall(request).execute();
            if (response.code() != 200 && response.code() != 206) {
                return STATUS_FAILED;
            }
            // A 200 means the whole file is coming, so the offset restarts at 0 and setLength
            // below truncates the old bytes.
            if (response.code() == 200) {
                info.mCurrentBytes = 0;
            }
            long length = response.body().contentLength();
            if (length >= 0) {
                // Example: resuming at 4096 with a 6000-byte body gives a total of 10096; an
                // unknown length keeps the saved total.
                info.mTotalBytes = info.mCurrentBytes + length;
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(info.mCurrentBytes);
            out.seek(info.mCurrentBytes);
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            // A total of 10,000,000 gives a step of 100,000; a small or unknown total falls back
            // to one buffer, 8192.
            long step = Math.max(info.mTotalBytes / 100, buffer.length);
            // Starting next at the offset makes the first buffer always report.
            long next = info.mCurrentBytes;
            for (int n; (n = in.read(buffer)) != -1; ) {
                // Checked before writing, so a stopped task keeps only bytes it has counted.
                if (active.get(info.apkId) != info) {
                    return 193;
                }
                out.write(buffer, 0, n);
                info.mCurrentBytes += n;
                if (info.mCurrentBytes >= next) {
                    next = info.mCurrentBytes + step;
                    save(info);
                    report(info, 201);
                }
            }
        } catch (IOException e) {
            Logger.log("download " + info.mUri, e);
            // Opening the file can throw FileNotFoundException, which maps to STATUS_FILE_ERROR.
            return e instanceof FileNotFoundException ? STATUS_FILE_ERROR : STATUS_FAILED;
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(response);
        }
        return verify(info, file);
    }

    /**
     * A file whose MD5 differs is deleted, so the next start downloads it anew.
     */
    private int verify(DownloadInfo info, File file) {
        if (String.valueOf(PasswordEncoder.getFileMd5(file)).equalsIgnoreCase(info.md5)) {
            return 200;
        }
        file.delete();
        info.mCurrentBytes = 0;
        return STATUS_MD5_ERROR;
    }

    private void save(DownloadInfo info) {
        try {
            database.save(info);
        } catch (DbException e) {
            Logger.log("download save", e);
        }
    }

    private void report(DownloadInfo info, int status) {
        DownloadProgressInfo progress = new DownloadProgressInfo(info.mTotalBytes, info.mCurrentBytes, 0, 0.0f, status);
        progress.apkId = info.apkId;
        // The last report stays on the task as mProgressInfo.
        info.mProgressInfo = progress;
        send(DownloadService.MSG_PROGRESS, progress);
    }

    private void send(int what, Object obj) {
        if (client != null) {
            try {
                client.send(Message.obtain(null, what, obj));
            } catch (RemoteException e) {
                Logger.log("download report", e);
            }
        }
    }
}
