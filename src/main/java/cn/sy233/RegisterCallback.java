/*
 * Finishes an account registration by turning the submitted user name and password into a
 * LoginModel, putting it first in the login history and dispatching it under callbackKey. The
 * response body is not read.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.LoginModel;

class RegisterCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String username;
    final String password;
    final String callbackKey;
    /**
     * Holds the sessionKey passed by AccountManager.register; both dispatches use it as the
     * session argument.
     */
    final String successTag;

    RegisterCallback(AccountManager manager, String eventTag, String username, String password, String callbackKey, String successTag) {
        this.accountManager = manager;
        this.eventTag = eventTag;
        this.username = username;
        this.password = password;
        this.callbackKey = callbackKey;
        this.successTag = successTag;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(eventTag, successTag, true, code, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse response) {
        // The model is built from the values that were sent, so the stored entry matches what the
        // caller submitted.
        LoginModel model = new LoginModel();
        model.uName = username;
        model.setPwd(password, false);
        //写进历史记录
        accountManager.addLoginHistory(model);
        CallbackDispatcher.getInstance().dispatch(callbackKey, successTag, true, model);
    }
}
