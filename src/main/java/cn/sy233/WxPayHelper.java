/*
 * Binds to the cashier's pay service and relays its replies to a WxPayListener. launch binds,
 * onServiceConnected hands the listener a Messenger for the service, and getRequest builds a
 * message that carries this helper's reply Messenger. Each reply's arg1 reaches onPayResult on the
 * main thread.
 */
package cn.sy233;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * 绑定收银台（cn.sy233.pay）的支付服务；getRequest 的消息带上回信的 Messenger，
 * 收银台回信的 arg1 即支付结果码。
 */
class WxPayHelper implements ServiceConnection, Handler.Callback {
    static final int MSG_REGISTER = 1;
    static final int MSG_PAY = 2;
    private final WxPayListener listener;
    /**
     * The handler runs on the main looper, so replies reach handleMessage on the UI thread
     * whichever thread sends them.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this));
    private boolean bound;

    WxPayHelper(WxPayListener listener) {
        this.listener = listener;
    }

    void launch(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName(WxInstallUtils.CASHIER_PACKAGE, "cn.sy233.pay.PayService"));
        // bindService returns false when the service can't be found; bound then stays false and
        // release does nothing.
        bound = context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    void release(Context context) {
        if (bound) {
            // bound is cleared first so a second release skips unbindService, which throws for a
            // connection that is not bound.
            bound = false;
            context.getApplicationContext().unbindService(this);
        }
    }

    Object getRequest() {
        Message message = Message.obtain(null, MSG_REGISTER);
        message.replyTo = replyTo;
        return message;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        listener.onConnected(new Messenger(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        listener.onDisconnected(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply is read as a result, whatever its what field.
        listener.onPayResult(msg.arg1);
        return true;
    }
}
