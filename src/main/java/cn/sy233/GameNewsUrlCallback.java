/*
 * Turns the game-news response into a URL and an unread flag for CallbackDispatcher. It parses
 * response.rawData as JSON itself, because AccountManager.getGameNewsUrl enqueues without a model
 * class.
 */
package cn.sy233;

import org.json.JSONException;
import org.json.JSONObject;

class GameNewsUrlCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String callbackKey;

    GameNewsUrlCallback(AccountManager manager, String eventTag, String sessionKey, String callbackKey) {
        this.accountManager = manager;
        this.eventTag = eventTag;
        this.sessionKey = sessionKey;
        this.callbackKey = callbackKey;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(eventTag, sessionKey, true, code, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse response) {
        try {
            // A missing url gives an empty string and a missing bUnRead gives false; if the body
            // is not JSON the error is only printed and neither tag is dispatched.
            JSONObject json = new JSONObject(response.rawData);
            // url
            String url = json.optString("url");
            // bUnRead
            boolean bUnRead = json.optBoolean("bUnRead");
            CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true, url, bUnRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
