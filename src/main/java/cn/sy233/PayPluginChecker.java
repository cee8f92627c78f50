/*
 * Asks the package manager whether the explicit pay component can be started. resolveActivity
 * returns null when no installed app provides it.
 */
package cn.sy233;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * 支付插件（cn.sy233.pay 的 ProxyActivity）是否装在手机上。
 */
class PayPluginChecker {
    static boolean isAvailable(Activity activity) {
        Intent intent = new Intent().setComponent(new ComponentName("cn.sy233.pay", "cn.sy233.pay.ProxyActivity"));
        return activity.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
