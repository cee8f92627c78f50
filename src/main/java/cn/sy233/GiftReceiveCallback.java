/*
 * Forwards the result of a gift-claim request to CallbackDispatcher. On success it adds the gift's
 * index, so the listener can match the returned code to the entry it came from.
 */
package cn.sy233;

class GiftReceiveCallback implements ApiCallback {
    final GiftManager giftManager;
    final int giftIndex;
    final String errorTag;
    final String eventSubject;
    final String successTag;

    GiftReceiveCallback(GiftManager giftManager, String errorTag, String eventSubject, String successTag, int giftIndex) {
        this.giftManager = giftManager;
        this.errorTag = errorTag;
        this.eventSubject = eventSubject;
        this.successTag = successTag;
        this.giftIndex = giftIndex;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(this.errorTag, this.eventSubject, true, Integer.valueOf(code), msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        // resp.data is the GiftCode model named when receiveGift queued this request; the index is
        // boxed to travel in the varargs.
        CallbackDispatcher.getInstance().dispatch(this.successTag, this.eventSubject, true, resp.data, Integer.valueOf(this.giftIndex));
    }
}
