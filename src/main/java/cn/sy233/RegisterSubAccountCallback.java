/*
 * Finishes a sub-account registration by building a SubAccount from the requested nickname and the
 * id in the JSON response. It appends that to the cached user and dispatches callbackKey with no
 * payload.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterSubAccountCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String nickname;
    final String callbackKey;

    RegisterSubAccountCallback(AccountManager manager, String eventTag, String sessionKey, String nickname, String callbackKey) {
        this.accountManager = manager;
        this.eventTag = eventTag;
        this.sessionKey = sessionKey;
        this.nickname = nickname;
        this.callbackKey = callbackKey;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(eventTag, sessionKey, true, code, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse response) {
        UserInfo.SubAccount subAccount = new UserInfo.SubAccount();
        subAccount.nickname = nickname;
        try {
            JSONObject json = new JSONObject(response.rawData);
            // A missing id gives an empty string; if the body is not JSON the error is printed and
            // the id is left unset, but the sub-account is still added.
            subAccount.id = json.optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        subAccount.status = 1;
        // addSubAccount only updates the cached user in memory; with no signed-in user it logs and
        // adds nothing.
        accountManager.addSubAccount(subAccount);
        CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true);
    }
}
