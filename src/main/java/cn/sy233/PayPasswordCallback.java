/*
 * Handles the result of a pay-password change. On success it marks the cached user as having a pay
 * password and saves it, then dispatches callbackKey with no payload. On failure it dispatches the
 * code and message under eventTag.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class PayPasswordCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String callbackKey;

    PayPasswordCallback(AccountManager manager, String eventTag, String sessionKey, String callbackKey) {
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
        UserInfo userInfo = accountManager.getUserInfo();
        // With no signed-in user only the dispatch happens.
        if (userInfo != null) {
            userInfo.isPayPwd = true;
            accountManager.setUserInfo(userInfo);
        }
        CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true);
    }
}
