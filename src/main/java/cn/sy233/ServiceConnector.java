/*
 * Binds the service class given at construction and keeps the service's Messenger once connected.
 * The local Messenger's handler runs on the main looper and turns progress and task messages into
 * callback calls. Order: create, bind, then wait for onServiceConnected before sending anything.
 * unbind ends the connection and must follow a bind on the same context.
 */
package cn.sy233;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloadInfo;

/**
 * Binds the download service and hands its replies (progress, task updates) to the callback on
 * the main thread; getMessenger() is the address the service replies to.
 */
public class ServiceConnector implements ServiceConnection {
    private final DownloadCallback callback;
    private final Class<? extends Service> serviceClass;
    private final Messenger messenger;
    private Messenger service;

    ServiceConnector(final DownloadCallback callback, Class<? extends Service> serviceClass) {
        this.callback = callback;
        this.serviceClass = serviceClass;
        // The handler is tied to the main looper, so callback methods run on the UI thread
        // whatever thread the service replies from.
        this.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other message type is ignored.
                if (msg.what == DownloadService.MSG_PROGRESS) {
                    callback.onProgress((DownloadProgressInfo) msg.obj);
                } else if (msg.what == DownloadService.MSG_TASK) {
                    callback.onTaskUpdated((DownloadInfo) msg.obj);
                }
            }
        });
    }

    public void bind(Context context) {
        // BIND_AUTO_CREATE starts the service if it is not running. The connection arrives later,
        // in onServiceConnected.
        context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        // Calling this without an earlier bind makes the platform throw IllegalArgumentException.
        context.unbindService(this);
    }

    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        // Only from here on is there a Messenger to send requests to.
        callback.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Passes the Messenger from the last connection. The field is not cleared, and a reconnect
        // replaces it.
        callback.onServiceDisconnected(service);
    }
}
