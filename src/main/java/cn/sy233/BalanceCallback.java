/*
 * Relays the outcome of a balance query to CallbackDispatcher, using the ids and subject that were
 * captured when the request was queued.
 */
package cn.sy233;

class BalanceCallback implements ApiCallback {
    final PayController payController;
    final String errorTag;
    final String eventSubject;
    final String successTag;

    BalanceCallback(PayController payController, String errorTag, String eventSubject, String successTag) {
        this.payController = payController;
        this.errorTag = errorTag;
        this.eventSubject = eventSubject;
        this.successTag = successTag;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(this.errorTag, this.eventSubject, true, Integer.valueOf(code), msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        // A success carries only the parsed payload. That payload is a UserBalance when
        // PayController.queryBalance queued the request.
        CallbackDispatcher.getInstance().dispatch(this.successTag, this.eventSubject, true, resp.data);
    }
}
