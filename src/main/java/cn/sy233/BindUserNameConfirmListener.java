/*
 * Handles the confirm button of BindUserNameDialog's warning dialog: a which of 0 starts the
 * user-name bind, and any other value sends nothing.
 */
package cn.sy233;

import android.content.DialogInterface;

class BindUserNameConfirmListener implements DialogInterface.OnClickListener {
   final BindUserNameDialog dialog;

   BindUserNameConfirmListener(BindUserNameDialog bindUserNameDialog) {
      dialog = bindUserNameDialog;
   }

   public void onClick(DialogInterface dialog, int which) {
      if (which == 0) {
         this.dialog.doBind();
      }
   }
}
