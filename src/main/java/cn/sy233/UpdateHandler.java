/*
 * Handler on the download manager's looper that carries out UpdateChecker's two steps.
 * MSG_REQUEST_UPDATE passes the APK hash to requestUpdateInfo, and MSG_SHOW_DIALOG shows an
 * UpdateDialog for the received UpdateInfo; other message codes are ignored.
 */
package cn.sy233;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sy233.sdk.datamanager.UpdateInfo;

class UpdateHandler extends Handler {

    final Activity activity;
    final UpdateChecker checker;

    UpdateHandler(UpdateChecker updateChecker, Looper looper, Activity activity) {
        super(looper);
        this.checker = updateChecker;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case UpdateChecker.MSG_SHOW_DIALOG: {
                UpdateInfo info = (UpdateInfo) msg.obj;
                UpdateDialog dialog = UpdateDialog.newInstance(info);
                // The dialog is shown under the same tag that UpdateDialog.getDialogTag returns.
                dialog.show(activity.getFragmentManager(), "UpgradeDialog");
                break;
            }
            case UpdateChecker.MSG_REQUEST_UPDATE: {
                checker.requestUpdateInfo((String) msg.obj);
                break;
            }
            default:
                break;
        }

    }
}
