/*
 * Confirm handler for the password dialog. It passes the field and code 0 to the optional listener
 * without dismissing, leaving the closing of the dialog to that listener.
 */
package cn.sy233;

import android.view.View;
import android.widget.EditText;

final class PasswordConfirmListener implements View.OnClickListener {
    final  DialogUtils.PasswordInputListener inputListener;
    final EditText edPwd;

    PasswordConfirmListener(DialogUtils.PasswordInputListener inputListener, EditText edPwd) {
        this.inputListener=inputListener;
        this.edPwd=edPwd;
    }

    @Override
    public void onClick(View view) {
        if (inputListener != null) {
            inputListener.onResult(edPwd, 0);
        }
    }
}
