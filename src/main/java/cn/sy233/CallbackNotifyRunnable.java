package cn.sy233;

import android.text.TextUtils;

class CallbackNotifyRunnable implements Runnable {
   final BindUserNameDialog dialog;

   CallbackNotifyRunnable(BindUserNameDialog bindUserNameDialog) {
      dialog = bindUserNameDialog;
   }

   public void run() {
      // Dispatch is skipped when no callbackId was passed; otherwise it reports result 1.
      if (!TextUtils.isEmpty(dialog.callbackId)) {
         CallbackDispatcher.getInstance().dispatch(dialog.callbackId, true, 1);
      }

   }
}
