/*
 * Builds a DownloadService whose every call becomes a Message to the given Messenger. The
 * message's what is the call's constant, and its obj is the argument.
 */
package cn.sy233;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.sy233.sdk.download.impl.DownloadInfo;

/**
 * Turns DownloadService calls into messages to the bound service's Messenger.
 */
public final class ServiceProxyFactory {
    private ServiceProxyFactory() {}

    public static DownloadService create(final Messenger service) {
        return new DownloadService() {
            @Override
            public void register(Messenger client) {
                // The client Messenger travels as obj, not replyTo. The service reads it from
                // there to know where to send progress.
                send(MSG_REGISTER, client);
            }

            @Override
            public void start(DownloadInfo info) {
                send(MSG_START, info);
            }

            @Override
            public void pause(String apkId) {
                send(MSG_PAUSE, apkId);
            }

            @Override
            public void remove(String apkId) {
                send(MSG_REMOVE, apkId);
            }

            @Override
            public void pauseAll() {
                // No argument, so obj is null.
                send(MSG_PAUSE_ALL, null);
            }

            private void send(int what, Object obj) {
                try {
                    // No target handler is needed; the Messenger delivers the message to its own
                    // handler.
                    service.send(Message.obtain(null, what, obj));
                } catch (RemoteException e) {
                    // A send failure is logged only. The call returns normally and the caller is
                    // not told.
                    Logger.log("download service", e);
                }
            }
        };
    }
}
