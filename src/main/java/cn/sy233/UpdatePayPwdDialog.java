/*
 * Sets, changes or clears the payment password, depending on userInfo.isPayPwd. Without a pay
 * password, onConfirm checks only the confirm field and sends the encoded new password. With one,
 * it compares new and confirm and sends both old and new. The clear action opens an input box
 * whose PayPwdInputListener sends the old password. Replies return by callback id to
 * updateSuccess, cleanSuccess or updateError; the success handlers update isPayPwd, set isReflash
 * and close the dialog.
 */
package cn.sy233;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class UpdatePayPwdDialog extends BasePasswordDialog {

	private static final String DATA_KEY = "data1";
	private UserInfo userInfo;
	/**
	 * Package-visible so PayPwdInputListener can dismiss it; showCleanDialog replaces any instance
	 * that is still open.
	 */
	Dialog inputDialog;

	public static UpdatePayPwdDialog newInstance(String data) {
		UpdatePayPwdDialog dialog = new UpdatePayPwdDialog();
		Bundle args = new Bundle();
		args.putString(DATA_KEY, data);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = getUserInfo();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle(userInfo.isPayPwd ? "" : "");
		oldPwdView.setHint("");
		newPwdView.setHint("");
		confirmPwdView.setHint("");
		// Forget controls appear only when a pay password exists; in that case the lines below
		// also force the forget layout and button visible.
		setForgetVisible(userInfo.isPayPwd);
		if (userInfo.isPayPwd) {
			forgetLayout.setVisibility(View.VISIBLE);
			forgetButton.setVisibility(View.VISIBLE);
		}
		onDialogClose(true);
	}

	@Override
	protected String getHint() {
		return userInfo.isPayPwd ? "" : "";
	}

	@Override
	protected void showForgetDialog() {
		ForgetPayPwdCallbackDialog.newInstance("onForgetSuccess").show(getFragmentManager(), "ForgetPayPwdDialog");
	}

	@Override
	protected void showCleanDialog() {
		// Closes a previous input box so that only one is shown and the field always points at the
		// visible one.
		if (inputDialog != null) {
			inputDialog.dismiss();
		}
		inputDialog = DialogUtils.createPasswordDialog(activity,
				"",
				"",
				"",
				new PayPwdInputListener(this));
		inputDialog.show();
	}

	@Override
	protected void onConfirm() {
		if (userInfo.isPayPwd) {
			submitPasswordUpdate();
		} else {
			String confirm = confirmPwdView.getText().toString().trim();
			// The first-time path has no old or new field check; only the confirm entry is
			// validated and sent.
			if (!isNotRepeatedChars(confirm)) {
				confirmPwdView.requestFocus();
				showToast("\u5bc6\u7801\u4e0d\u80fd\u8bbe\u7f6e\u91cd\u590d\u6570\u5b57");
			} else {
				String encodedPwd = PasswordEncoder.encode(confirm);
				AccountManager.getInstance(activity).changePayPassword(getDialogTag(), 0, "", "", encodedPwd, "",
						"updateSuccess", "updateError");
				showLoading("");
			}
		}
	}

	private void submitPasswordUpdate() {
		String old = oldPwdView.getText().toString().trim();
		String newPwd = newPwdView.getText().toString().trim();
		String confirm = confirmPwdView.getText().toString().trim();
		if (!newPwd.equals(confirm)) {
			showToast("\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4");
			confirmPwdView.requestFocus();
		} else if (!isNotRepeatedChars(confirm)) {
			confirmPwdView.requestFocus();
			showToast("\u5bc6\u7801\u4e0d\u80fd\u8bbe\u7f6e\u91cd\u590d\u6570\u5b57");
		} else {
			old = PasswordEncoder.encode(old);
			String encodedPwd = PasswordEncoder.encode(confirm);
			// The second argument differs by action: 0 sets, 1 changes, and PayPwdInputListener
			// passes 3 to clear.
			AccountManager.getInstance(activity).changePayPassword(getDialogTag(), 1, "", old, encodedPwd, "",
					"updateSuccess", "updateError");
			showLoading("");
		}
	}

	/**
	 * Same rule as the login-password dialog: false when every character equals the first, e.g.
	 * "000000". Expects a non-empty string.
	 */
	private boolean isNotRepeatedChars(String password) {
		char first = password.charAt(0);
		char[] chars = password.toCharArray();
		int cnt = 0;
		for (char c : chars) {
			if (first == c) {
				cnt++;
			}
		}
		return cnt != password.length();
	}

	@CallbackMethad(id = "updateSuccess")
	private void onUpdateSuccess(Object... args) {
		dismissLoading();
		Toast.makeText(activity,
				userInfo.isPayPwd ? "" : "",
				Toast.LENGTH_SHORT).show();
		UserInfo info = getUserInfo();
		if (info != null) {
			info.isPayPwd = true;
			info.isReflash = true;
		}
		saveUserInfo(info);
		dismiss();
	}

	@CallbackMethad(id = "cleanSuccess")
	private void onCleanSuccess(Object... args) {
		dismissLoading();
		// Only PayPwdInputListener requests cleanSuccess, and it is created inside
		// showCleanDialog, so inputDialog is already set here.
		inputDialog.dismiss();
		Toast.makeText(activity,
				"",
				Toast.LENGTH_SHORT).show();
		UserInfo info = getUserInfo();
		if (info != null) {
			info.isReflash = true;
			info.isPayPwd = false;
			saveUserInfo(info);
		}
		dismiss();
	}

	@CallbackMethad(id = "updateError")
	private void onUpdateError(Object... args) {
		dismissLoading();
		Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
	}

	@CallbackMethad(id = "onForgetSuccess")
	private void onForgetSuccess() {
		// Posts DismissPayPwdRunnable to a Handler on the current thread's looper, to run after
		// 150 ms instead of immediately.
		new Handler().postDelayed(new DismissPayPwdRunnable(this), 150);
	}

	@Override
	public String getDialogTag() {
		return "UpdatePayPwd";
	}
}
