package cn.sy233;

import android.os.Bundle;

import cn.sy233.sdk.callback.CallbackMethad;

/**
 * 忘记支付密码: 用绑定手机的验证码重设支付密码, 成功后通知 callbackId (无参数).
 */
public class ForgetPayPwdCallbackDialog extends ForgetPayPwdDialog {

	public static ForgetPayPwdCallbackDialog newInstance(String callbackId) {
		ForgetPayPwdCallbackDialog dialog = new ForgetPayPwdCallbackDialog();
		Bundle args = new Bundle();
		args.putString(ARG_CALLBACK_ID, callbackId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void initViews() {
		super.initViews();
		passwordInput.setHint("请输入新支付密码");
	}

	@Override
	protected String getHeaderText() {
		return "找回支付密码";
	}

	@Override
	protected void submit(String code, String password) {
		AccountManager.getInstance(activity).changePayPassword(getDialogTag(), 0, phone, "", password, code, "resetSuccess", "resetError");
	}

	// CallbackDispatcher looks in a class and its direct superclass only: the form's code results,
	// two levels up, are taken here.
	@CallbackMethad(id = "codeSent")
	private void onFormCodeSent() {
		onCodeSent();
	}

	@CallbackMethad(id = "codeError")
	private void onFormCodeError(int code, String msg) {
		onCodeError(code, msg);
	}

	@Override
	protected String getDoneText() {
		return "支付密码已重设";
	}

	@Override
	public String getDialogTag() {
		return "ForgetPayPwdCallbackDialog";
	}
}
