/*
 * Handles the unbind warning: a which of 0 shows loading and sends the unbind request for the
 * dialog's phone number with the saved verification code and no password.
 */
package cn.sy233;

import android.content.DialogInterface;

class UnbindConfirmListener implements DialogInterface.OnClickListener {
   final BindPhoneDialog dialog;
   /**
    * The verification code entered in BindPhoneDialog.
    */
   final String verifyCode;

   UnbindConfirmListener(BindPhoneDialog bindPhoneDialog, String verifyCode) {
      dialog = bindPhoneDialog;
      this.verifyCode = verifyCode;
   }

   public void onClick(DialogInterface dialog, int which) {
      if (which == 0) {
         this.dialog.showLoading("正在解绑");
         // The listener is built in onConfirm's unbind branch, where isUnbind is true, so action
         // code 22 is sent.
         AccountManager.getInstance(this.dialog.activity).bindUbind(this.dialog.getDialogTag(), this.dialog.phoneNumber, this.dialog.isUnbind ? 22 : 21, this.dialog.phoneNumber, null, this.dialog.getUserInfo().isGuest(), null, verifyCode, "bindSuccess", "bindError");
      }
   }
}
