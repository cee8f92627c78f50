package cn.sy233;

import android.text.TextUtils;

class CallbackNotifyRunnable implements Runnable {
   final BindUserNameDialog dialog;

   CallbackNotifyRunnable(BindUserNameDialog bindUserNameDialog) {
      dialog = bindUserNameDialog;
   }

   public void run() {
      // Dispatch is skipped when no userName was passed; otherwise it reports result 1.
      if (!TextUtils.isEmpty(dialog.userName)) {
         CallbackDispatcher.getInstance().dispatch(dialog.userName, true, 1);
      }

   }
}
