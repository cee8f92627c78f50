/*
 * Delivers the result of a gift-list request to the dispatcher ids chosen by
 * GiftManager.queryGifts, passing on only the gift list from the parsed response.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.GiftParser;

class GiftListCallback implements ApiCallback {
    final GiftManager giftManager;
    final String errorTag;
    final String eventSubject;
    final String successTag;

    GiftListCallback(GiftManager giftManager, String errorTag, String eventSubject, String successTag) {
        this.giftManager = giftManager;
        this.errorTag = errorTag;
        this.eventSubject = eventSubject;
        this.successTag = successTag;
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failure is reported without the code or message, so the listener on errorTag gets no
        // details.
        CallbackDispatcher.getInstance().dispatch(this.errorTag, this.eventSubject, true);
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        // The cast holds because queryGifts enqueues this callback with GiftParser.class as the
        // response type.
        GiftParser parser = (GiftParser) resp.data;
        CallbackDispatcher.getInstance().dispatch(this.successTag, this.eventSubject, true, parser.gifts);
    }
}
