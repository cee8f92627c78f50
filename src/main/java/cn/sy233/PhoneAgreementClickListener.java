/*
 * Shows the terms-of-service page in a WebViewDialog when the phone registration dialog's
 * agreement link is tapped, using that dialog's fragment manager.
 */
package cn.sy233;

import android.view.View;

class PhoneAgreementClickListener implements View.OnClickListener {
  final RegisterByPhoneDialog dialog;

  PhoneAgreementClickListener(RegisterByPhoneDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    WebViewDialog webViewDialog = WebViewDialog.newInstance("服务条款", "http://docs.example/doc/agreement.html");
    webViewDialog.show(dialog.getFragmentManager(), "WebViewDialog");
  }
}
