/*
 * Passes a fetched captcha to CallbackDispatcher, sending the parsed model under callbackKey on
 * success and the code and message under eventTag on failure.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.BmpCodeModel;

class CaptchaCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String callbackKey;

    CaptchaCallback(AccountManager manager, String eventTag, String sessionKey, String callbackKey) {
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
        // The cast holds because AccountManager.getCaptcha enqueues the request with
        // BmpCodeModel.class.
        BmpCodeModel captchaModel = (BmpCodeModel) response.data;
        CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true, captchaModel);
    }
}
