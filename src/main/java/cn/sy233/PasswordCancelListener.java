/*
 * Cancel handler for the password dialog. It dismisses the dialog, then hands the password field
 * and code 1 to the optional listener, so the text can still be read after closing.
 */
package cn.sy233;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class PasswordCancelListener implements View.OnClickListener {
    final  Dialog dialog;
    final  DialogUtils.PasswordInputListener inputListener;
    final  EditText edPwd;

    PasswordCancelListener(Dialog dialog, DialogUtils.PasswordInputListener inputListener, EditText edPwd) {
            this.dialog=dialog;
            this.inputListener=inputListener;

            this.edPwd=edPwd;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (inputListener != null) {
            inputListener.onResult(edPwd, 1);
        }
    }
}
