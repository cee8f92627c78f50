/*
 * Clears the amount button group's selection whenever the custom amount field is touched. It
 * returns false so the field still handles the touch normally.
 */
package cn.sy233;

import android.view.MotionEvent;
import android.view.View;

import cn.sy233.sdk.view.ButtonGroup;

class GroupTouchListener implements View.OnTouchListener {
    final RechargePopupView popupView;
    final ButtonGroup buttonGroup;

    GroupTouchListener(RechargePopupView popupView, ButtonGroup buttonGroup) {
        this.popupView=popupView;
        this.buttonGroup=buttonGroup;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        buttonGroup.clearSelection();
        return false;
    }
}
