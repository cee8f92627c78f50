package cn.sy233;

import android.content.Context;
import android.widget.TextView;

/**
 * Transaction record pop-up: the gift pop-up's title bar, list (810) and refresh layout (811),
 * titled for the records.
 */
public class DialogContentView extends GiftPopupView {

    public DialogContentView(Context context) {
        super(context);
        ((TextView) findViewById(ResourceUtil.getId(context, "sy233title"))).setText("交易记录");
    }
}
