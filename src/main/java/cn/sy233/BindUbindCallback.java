/*
 * Reports the outcome of a bind or unbind request through CallbackDispatcher. A failure sends the
 * code and message under eventTag. A success sends the extra object given by
 * AccountManager.bindUbind under callbackKey and never reads the response body. Both use the same
 * sessionKey.
 */
package cn.sy233;

class BindUbindCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String callbackKey;
    final Object extra;

    BindUbindCallback(AccountManager manager,
                      String eventTag,
                      String sessionKey,
                      String callbackKey,
                      Object extra) {
        this.accountManager = manager;
        this.eventTag = eventTag;
        this.sessionKey = sessionKey;
        this.callbackKey = callbackKey;
        this.extra = extra;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(eventTag, sessionKey, true, code, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse response) {
        CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true, extra);
    }
}
