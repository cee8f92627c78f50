/*
 * Sends one request to the service behind the Messenger. A ready-made Message goes as it is, and
 * any other object is wrapped in a new MSG_PAY message.
 */
package cn.sy233;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Serializable;

/**
 * 向收银台服务发消息：Message 原样发出，其它对象（如 WxPayModel）放在 "data" 里随 MSG_PAY 发出。
 */
class PayClient {
    private final Messenger messenger;

    PayClient(Messenger messenger) {
        this.messenger = messenger;
    }

    void sendRequest(Object request) {
        Message message;
        if (request instanceof Message) {
            message = (Message) request;
        } else {
            message = Message.obtain(null, WxPayHelper.MSG_PAY);
            Bundle data = new Bundle();
            // A request that is neither a Message nor Serializable throws ClassCastException here,
            // and that is not caught.
            data.putSerializable("data", (Serializable) request);
            message.setData(data);
        }
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            // A dead remote process only gets logged. The request is lost and the caller is not
            // told.
            Logger.log("PayClient", e);
        }
    }
}
