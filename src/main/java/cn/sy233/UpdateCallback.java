/*
 * Parses the update-info reply and, when a download URL is present, posts the game or SDK
 * UpdateInfo to UpdateChecker's handler as MSG_SHOW_DIALOG. A game update takes priority over an
 * SDK one.
 */
package cn.sy233;

import android.text.TextUtils;

import cn.sy233.sdk.datamanager.UpdateInfoParser;

class UpdateCallback implements RequestCallback {

    final UpdateChecker checker;

    UpdateCallback(UpdateChecker updateChecker) {
        this.checker = updateChecker;
    }

    @Override
    public void onFailure(int errCode, String msg) {
        Logger.debug(msg);
    }

    @Override
    public void onSuccess(int requestCode, ApiResponse response) {
        try {
            UpdateInfoParser parser = JsonUtils.parseObject(response.rawData, UpdateInfoParser.class);
            if (parser.game != null && !TextUtils.isEmpty(parser.game.downloadUrl)) {
                parser.game.isSdk = false;
                // The key is the URL's hash code made positive, as text, e.g. a hash of -4821
                // gives "4821". UpdateDialog matches download progress against this gameId.
                parser.game.gameId = Math.abs(parser.game.downloadUrl.hashCode()) + "";
                checker.handler.sendMessage(checker.handler.obtainMessage(UpdateChecker.MSG_SHOW_DIALOG, parser.game));
            } else if (parser.sdk != null && !TextUtils.isEmpty(parser.sdk.downloadUrl)) {
                parser.sdk.isSdk = true;
                parser.sdk.gameId = Math.abs(parser.sdk.downloadUrl.hashCode()) + "";
                parser.sdk.packageName = "cn.imnet.appplugin";
                // This replaces the hash assigned above, so the SDK download key is always "sdk".
                parser.sdk.gameId = "sdk";
                checker.handler.sendMessage(checker.handler.obtainMessage(UpdateChecker.MSG_SHOW_DIALOG, parser.sdk));
            } else {
                Logger.debug("暂无更新");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
