package cn.sy233;

import android.os.Messenger;

/**
 * 收银台连接与支付结果（0 成功，-1 失败，-2 取消，-3 未装微信，-4 未打开微信）。
 */
public interface WxPayListener {
    void onPayResult(int resultCode);

    void onConnected(Messenger messenger);

    void onDisconnected(Messenger messenger);
}
