/*
 * Listens for a login result on behalf of a dialog: a failure clears pending login callbacks and
 * dismisses the dialog, and a success runs the dialog's onPostInit.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class DialogCallback implements AccountManager.LoginListener {
   final BaseDialogFragment dialog;

   DialogCallback(BaseDialogFragment baseDialogFragment) {
      dialog = baseDialogFragment;
   }

   public void onFailure(int code, String message) {
      LoginCallbackManager.getInstance().clear();
      dialog.dismiss();
   }

   public void onSuccess(UserInfo info) {
      dialog.onPostInit();
   }
}
