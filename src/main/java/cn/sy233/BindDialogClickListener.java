/*
 * Handles the buttons of the bind-phone prompt shown after username registration. Button index 0
 * shows a loading message and logs in through AccountManager with the registered LoginModel,
 * passing a BindRequestCallback for the result. Any other index closes the registration dialog.
 */
package cn.sy233;

import android.content.DialogInterface;

import cn.sy233.sdk.usercenter.model.LoginModel;

class BindDialogClickListener implements DialogInterface.OnClickListener {
  final LoginModel model;
  final RegisterByUserNameDialog dialog;

  BindDialogClickListener(RegisterByUserNameDialog dialog, LoginModel model) {
    this.dialog = dialog;
    this.model = model;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    if (which == 0) {
      this.dialog.showLoading("解绑中...");
      AccountManager.getInstance(this.dialog.activity)
          .login(this.dialog.getDialogTag(), model, null, null,
              new BindRequestCallback(this));
    } else {
      this.dialog.dismiss();
    }
  }
}
