/*
 * Click handler for a dialog's cancel button. It dismisses the dialog first, then, if a callback
 * was given, reports the click to it with which set to 1.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
    final  Dialog dialog;
    final  DialogInterface.OnClickListener onClickListener;

    CancelClickListener(Dialog dialog, DialogInterface.OnClickListener onClickListener) {
        this.dialog=dialog;
        this.onClickListener=onClickListener;

    }

    public void onClick(View view) {
        dialog.dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(dialog, 1);
        }
    }
}
