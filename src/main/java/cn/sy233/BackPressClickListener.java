/*
 * Click listener that hands every click on its view to the owning dialog's interceptBackPress.
 */
package cn.sy233;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {
    final BaseDialogFragment owner;

    BackPressClickListener(BaseDialogFragment dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.interceptBackPress();
    }
}
