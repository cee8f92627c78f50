/*
 * Relays a password-change response without changing any local state. Failures go to errorTag with
 * code and message, and success goes to successTag with no payload, both under eventSubject.
 */
package cn.sy233;

class PasswordCallback implements ApiCallback {
    final AccountManager accountManager;
    final String errorTag;
    final String eventSubject;
    final String successTag;

    PasswordCallback(AccountManager accountManager, String errorTag, String eventSubject, String successTag) {
        this.accountManager = accountManager;
        this.errorTag = errorTag;
        this.eventSubject = eventSubject;
        this.successTag = successTag;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(this.errorTag, this.eventSubject, true, code, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        CallbackDispatcher.getInstance().dispatch(this.successTag, this.eventSubject, true);
    }
}
