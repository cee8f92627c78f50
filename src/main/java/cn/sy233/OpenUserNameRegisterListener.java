/*
 * Opens username registration over the phone registration dialog. It passes the id
 * "onRegisterUserName", so a successful username registration reaches
 * RegisterByPhoneDialog.onRegisterUserName, which then closes the phone dialog.
 */
package cn.sy233;

import android.view.View;

class OpenUserNameRegisterListener implements View.OnClickListener {
  final RegisterByPhoneDialog dialog;

  OpenUserNameRegisterListener(RegisterByPhoneDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    RegisterByUserNameDialog registerByUserNameDialog = RegisterByUserNameDialog.newInstance("onRegisterUserName");
    registerByUserNameDialog.show(dialog.getFragmentManager(), "RegisterByUserName");
  }
}
