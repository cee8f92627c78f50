/*
 * Reset form built on BaseFormFragment. onConfirm checks the form and the code, shows a loading
 * dialog and calls submit with the encoded password; the result arrives at the methods tagged
 * "resetSuccess" and "resetError". Subclasses change the request by overriding submit, and the
 * texts through getHeaderText and getDoneText.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;

/**
 * 忘记密码: 用手机号和验证码重设登录密码, 成功后通知 callbackId.
 */
public class ForgetPayPwdDialog extends BaseFormFragment {
	static final String ARG_CALLBACK_ID = "data1";
	private String callbackId;

	public static ForgetPayPwdDialog newInstance(String callbackId) {
		ForgetPayPwdDialog dialog = new ForgetPayPwdDialog();
		Bundle args = new Bundle();
		args.putString(ARG_CALLBACK_ID, callbackId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void initViews() {
		// A missing argument gives an empty callback id.
		callbackId = getArguments().getString(ARG_CALLBACK_ID, "");
		passwordInput.setHint("请输入新密码");
	}

	@Override
	protected String getActionType() {
		return "6";
	}

	@Override
	protected String getHeaderText() {
		return "找回密码";
	}

	@Override
	protected void onConfirm() {
		if (isInputValid()) {
			String code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				codeInput.requestFocus();
				showToast(ResourceUtil.getString(activity, "sy233alert_input_verify_code"));
				return;
			}
			showLoading("提交中...");
			// The password is trimmed and encoded before it leaves the form.
			submit(code, PasswordEncoder.encode(passwordInput.getText().toString().trim()));
		}
	}

	protected void submit(String code, String password) {
		AccountManager.getInstance(activity).changePassword(getDialogTag(), phone, "", password, code, "resetSuccess", "resetError");
	}

	protected String getDoneText() {
		return "密码已重设";
	}

	@CallbackMethad(id = "resetSuccess")
	private void onResetSuccess() {
		dismissLoading();
		showToast(getDoneText());
		// Only success notifies callbackId; an error keeps the form open for another try.
		CallbackDispatcher.getInstance().dispatch(callbackId, true);
		dismiss();
	}

	@CallbackMethad(id = "resetError")
	private void onResetError(int code, String msg) {
		dismissLoading();
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String getDialogTag() {
		return "ForgetPayPwdDialog";
	}
}
