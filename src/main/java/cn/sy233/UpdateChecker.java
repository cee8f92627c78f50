/*
 * Runs the update check for the host Activity. checkUpdate launches Md5Thread, whose hash comes
 * back through UpdateHandler as MSG_REQUEST_UPDATE and calls requestUpdateInfo, which posts
 * package names, versions and the hash. UpdateCallback then asks the same handler to show
 * UpdateDialog.
 */
package cn.sy233;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import net.wequick.small.Bundle;
import net.wequick.small.Small;

public class UpdateChecker {

    static final int MSG_SHOW_DIALOG = 1;
    static final int MSG_REQUEST_UPDATE = 2;
    private static UpdateChecker instance;
    Activity activity;
    Handler handler;
    private UpdateDownloadManager looperHolder;


    public UpdateChecker(Activity activity) {
        this.activity = activity;
        this.looperHolder = UpdateDownloadManager.getInstance(this.activity);
        // The handler runs on the download manager's looper, so requestUpdateInfo and the dialog
        // request are processed on that thread.
        handler = new UpdateHandler(this, looperHolder.getHandler().getLooper(), activity);
    }

    public void checkUpdate() {
        // On API 28 and later the check stops here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Logger.debug("不支持9.0以上系统");
            return;
        }
        new Md5Thread(this).start();
    }


    /**
     * Returns 0 when the package lookup fails.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    final void requestUpdateInfo(String apkMd5) {
        // 5 is sent as the plugin version when the plugin bundle cannot be found.
        int version = 5;
        Bundle bundle = Small.getBundle("cn.imnet.appplugin");
        if (bundle != null) {
            version = bundle.getVersionCode();
        }
        new ApiRequest.ApiRequestBuilder().useSignedForm().setUrl("https://api.233sy.cn/api/update/getUpdateInfo")
                .addParam("sdkPackageName", "cn.imnet.appplugin")
                .addParam("sdkVersion", version)
                .addParam("gamePackageName", activity.getPackageName())
                .addParam("gameVersion", getVersionCode())
                .addParam("gameMd5", apkMd5)
                .build().withContext(activity).enqueue(new UpdateCallback(this));

    }


}
