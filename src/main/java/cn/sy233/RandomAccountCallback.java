/*
 * Delivers a user name and password generated by the server for AccountManager.getRandomAccount,
 * read from the raw JSON body and dispatched under callbackKey in that order.
 */
package cn.sy233;

import org.json.JSONException;
import org.json.JSONObject;

class RandomAccountCallback implements RequestCallback {

    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String callbackKey;

    RandomAccountCallback(AccountManager manager, String eventTag, String sessionKey, String callbackKey) {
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
        // Missing keys come back as empty strings. If the body is not JSON, the failure is
        // dispatched.
        try {
            JSONObject json = new JSONObject(response.rawData);
            // 用户名
            String name = json.optString("uName");
            // 密码
            String pwd = json.optString("pwd");
            CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true, name, pwd);
        } catch (JSONException e) {
            e.printStackTrace();
            // Reuses onFailure with the code received here and the response message, so listeners
            // on eventTag see this like any other error.
            onFailure(code, response.message);
        }
    }
}
