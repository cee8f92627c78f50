/*
 * Shows the terms-of-service page in a WebViewDialog when the username registration dialog's
 * agreement text is tapped, using that dialog's fragment manager.
 */
package cn.sy233;

import android.view.View;

class UserNameAgreementClickListener implements View.OnClickListener {
  final RegisterByUserNameDialog dialog;

  UserNameAgreementClickListener(RegisterByUserNameDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    WebViewDialog webViewDialog = WebViewDialog.newInstance("服务条款", "http://docs.example/doc/agreement.html");
    webViewDialog.show(dialog.getFragmentManager(), "WebViewDialog");
  }
}
