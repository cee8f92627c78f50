/*
 * Sends gift-list and gift-claim requests for a sub-account and hands each response to a callback
 * that forwards it to CallbackDispatcher under the caller's ids. Both requests use a signed form,
 * send the sub-account as "sonid", and name the model class that the response is parsed into.
 */
package cn.sy233;

import android.content.Context;

import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftParser;

public class GiftManager {
    private static GiftManager instance;
    private Context context;

    private GiftManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance on first use and keeps the application context, so a caller's
     * Activity is not held by the singleton. Later calls ignore their context argument.
     */
    public static synchronized GiftManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PayController.class) {
                if (instance == null) {
                    instance = new GiftManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void queryGifts(String eventSubject, String subAccountId, String successTag, String errorTag) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/game/gifts");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder().useSignedForm().setUrl("https://api.gamesdk.example/sdk/game/gifts").setTag("https://api.gamesdk.example/sdk/game/gifts");
        builder.addParam("sonid", subAccountId);
        builder.build().enqueue(new GiftListCallback(this, errorTag, eventSubject, successTag), GiftParser.class);
    }

    public void receiveGift(String eventSubject, String giftId, String subAccountId, int index, String successTag, String errorTag) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/game/giftreceive");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder().useSignedForm().setUrl("https://api.gamesdk.example/sdk/game/giftreceive").setTag("https://api.gamesdk.example/sdk/game/giftreceive");
        builder.addParam("giftId", giftId);
        builder.addParam("sonid", subAccountId);
        // index is not sent to the server; the callback hands it back with the result so the
        // caller can tell which gift was claimed.
        builder.build().enqueue(new GiftReceiveCallback(this, errorTag, eventSubject, successTag, index), GiftCode.class);
    }
}
