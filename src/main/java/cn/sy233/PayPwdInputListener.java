/*
 * Validates the password typed into UpdatePayPwdDialog's clear-password input box. When the input
 * passes, it sends an encoded change request whose success is routed to the owner's cleanSuccess
 * handler and whose failure goes to updateError.
 */
package cn.sy233;

import android.text.TextUtils;
import android.widget.EditText;

class PayPwdInputListener implements DialogUtils.PasswordInputListener {
	final UpdatePayPwdDialog owner;

	PayPwdInputListener(UpdatePayPwdDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(EditText editText, int which) {
		// Index 0 is the confirm choice; any other index only closes the input box.
		if (which == 0) {
			String old = editText.getText().toString().trim();
			if (TextUtils.isEmpty(old)) {
				editText.requestFocus();
				owner.showToast(ResourceUtil.getString(owner.activity, ""));
			} else if (old.length() < 6) {
				editText.requestFocus();
				owner.showToast("\u5bc6\u7801\u957f\u5ea6\u4e0d\u591f");
			} else {
				old = PasswordEncoder.encode(old);
				AccountManager.getInstance(owner.activity).changePayPassword(owner.getDialogTag(), 3,
						"", old, "", "", "cleanSuccess",
						"updateError");
				// The loading indicator is closed by the owner's cleanSuccess or updateError
				// handler.
				owner.showLoading("");
			}
		} else {
			owner.inputDialog.dismiss();
		}
	}
}
