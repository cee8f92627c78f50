/*
 * Receives the result of the login that BindDialogClickListener starts. On success it clears the
 * loading indicator and opens a BindPhoneDialog with "onBind", the id under which
 * RegisterByUserNameDialog.onBindSuccess is registered. On failure it shows the returned message.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class BindRequestCallback implements AccountManager.LoginListener {
  final BindDialogClickListener parent;

  BindRequestCallback(BindDialogClickListener parent) {
    this.parent = parent;
  }

  @Override public void onSuccess(UserInfo data) {
    parent.dialog.dismissLoading();
    BindPhoneDialog bindPhoneDialog = BindPhoneDialog.newInstance("onBind", false, true);
    bindPhoneDialog.show(parent.dialog.activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
  }

  @Override public void onFailure(int code, String message) {
    parent.dialog.dismissLoading();
    parent.dialog.showToast(message);
  }
}
