package cn.sy233;

import android.view.View;

class BindUserNameClickListener implements View.OnClickListener {
   final BindPhoneDialog dialog;

   BindUserNameClickListener(BindPhoneDialog bindPhoneDialog) {
      dialog = bindPhoneDialog;
   }

   /**
    * Passes the bind dialog's callbackId on, so the name dialog reports under the same callback key.
    */
   public void onClick(View v) {
      BindUserNameDialog bindUserNameDialog = BindUserNameDialog.newInstance(dialog.callbackId);
      bindUserNameDialog.show(dialog.getFragmentManager(), "BindUserNameDialog");
   }
}
