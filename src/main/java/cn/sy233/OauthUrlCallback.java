/*
 * Delivers the OAuth URL fetched by AccountManager.getOauthUrl. It parses response.rawData as JSON
 * and dispatches the url field under callbackKey, and on failure it dispatches the code and
 * message under eventTag.
 */
package cn.sy233;

import org.json.JSONException;
import org.json.JSONObject;

class OauthUrlCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String callbackKey;

    OauthUrlCallback(AccountManager manager, String eventTag, String sessionKey, String callbackKey) {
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
            // A missing url is sent as an empty string; a body that is not JSON is only printed
            // and nothing is dispatched.
            JSONObject json = new JSONObject(response.rawData);
            // url
            String url = json.optString("url");
            CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
