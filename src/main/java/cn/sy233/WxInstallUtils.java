/*
 * Checks whether WeChat and the cashier app are installed, and puts the cashier's bundled APK on
 * disk. The install check asks the package manager for the package and treats
 * NameNotFoundException as absent. copyCashierApk writes the file that installApk is later given
 * by path.
 */
package cn.sy233;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 微信与收银台（cn.sy233.pay）的安装检查；收银台安装包随 SDK 放在 assets/sy233pay.apk。
 */
class WxInstallUtils {
    static final String CASHIER_PACKAGE = "cn.sy233.pay";

    static boolean isWxInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    static boolean hasCashier(Context context) {
        return isInstalled(context, CASHIER_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags are 0 because only the package's existence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 把收银台安装包复制到外部缓存目录（PayController.startInstall 从那里安装），成功或已存在时为 true。 */
    static boolean copyCashierApk(Context context) {
        File apk = new File(context.getExternalCacheDir(), "sy233pay.apk");
        // An existing file counts as done, without any check of its content.
        if (apk.exists()) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("sy233pay.apk");
            out = new FileOutputStream(apk);
            IoUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            // Removes a partial copy; otherwise the exists check above would report it as complete
            // on the next call.
            apk.delete();
            return false;
        } finally {
            // Both streams are closed whether or not the copy worked; either may still be null if
            // opening failed.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    static void installApk(Context context, String path) {
        ApkUtils.installApk(context, path);
    }
}
