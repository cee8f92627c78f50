/*
 * Opens the terms-of-service page in a WebViewDialog, shown through the bind-phone dialog's
 * fragment manager, when the agreement link is tapped.
 */
package cn.sy233;

import android.view.View;

class AgreementClickListener implements View.OnClickListener {
   final BindPhoneDialog dialog;

   AgreementClickListener(BindPhoneDialog bindPhoneDialog) {
      dialog = bindPhoneDialog;
   }

   public void onClick(View v) {
      WebViewDialog webViewDialog = WebViewDialog.newInstance("服务条款", "http://docs.example/doc/agreement.html");
      webViewDialog.show(dialog.getFragmentManager(), "WebViewDialog");
   }
}
