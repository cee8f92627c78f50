/*
 * Click handler for a dialog's confirm button. It dismisses the dialog, then passes which = 0 to
 * the optional callback.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final  Dialog dialog;
    final  DialogInterface.OnClickListener onClickListener;

    ConfirmClickListener(
                          Dialog dialog,
                          DialogInterface.OnClickListener onClickListener) {
        this.dialog=dialog;
        this.onClickListener=onClickListener;
    }

    public void onClick(View view) {
        // Dismissing before the callback runs means the dialog is already closed when the callback
        // sees it.
        dialog.dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(dialog, 0);
        }
    }
}
