/*
 * Request callback for the game bulletin reply. On success it opens a BulletinDialog on the
 * activity's fragment manager when the bulletin has content; on failure it only logs the code and
 * message.
 */
package cn.sy233;

import android.app.Activity;
import android.text.TextUtils;

import cn.sy233.sdk.usercenter.model.BulletinModel;

/**
 * 游戏公告 (popgamemsg) 取到且有内容时显示 BulletinDialog. 失败时不提示.
 */
public class BulletinCallback implements RequestCallback {
    final Activity activity;

    public BulletinCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int code, ApiResponse response) {
        // The cast needs the request to have been enqueued with BulletinModel as its parse class.
        BulletinModel model = (BulletinModel) response.data;
        // A null or empty newsContents shows nothing, so a bulletin without text never opens a
        // dialog.
        if (!TextUtils.isEmpty(model.newsContents)) {
            BulletinDialog.newInstance(model).show(activity.getFragmentManager(), "BulletinDialog");
        }
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.log("popgamemsg " + code + " " + message);
    }
}
