/*
 * Forwards the result of the customer-service info request to CallbackDispatcher with the
 * request's sessionKey. A failure is sent as code and message under eventTag, and a success as the
 * parsed response.data under callbackKey.
 */
package cn.sy233;

class CustomServerCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final String sessionKey;
    final String callbackKey;

    CustomServerCallback(AccountManager manager, String eventTag, String sessionKey, String callbackKey) {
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
        // data is the CustomServerModel built by enqueue.
        CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true, response.data);
    }
}
