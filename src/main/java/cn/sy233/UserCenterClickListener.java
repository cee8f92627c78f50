/*
 * Click listener for the floating button that opens the SDK's user center on the Activity it was
 * built with.
 */
package cn.sy233;

import android.app.Activity;
import android.view.View;

import cn.sy233.sdk.SYAPI;

class UserCenterClickListener implements View.OnClickListener {

    final FloatingButtonHelper helper;
    final Activity activity;

    UserCenterClickListener(FloatingButtonHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    /**
     * Uses the Activity captured at creation, not the helper's current one; the helper field is
     * not read here.
     */
    @Override
    public void onClick(View view) {
        SYAPI.startUserCenter(activity);
    }
}
