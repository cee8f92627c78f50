package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;

/**
 * 忘记支付密码: 用绑定手机的验证码重设支付密码, 成功后通知 callbackId (无参数).
 */
public class ForgetPayPwdCallbackDialog extends BaseFormFragment {
	private String callbackId;

	public static ForgetPayPwdCallbackDialog newInstance(String callbackId) {
		ForgetPayPwdCallbackDialog dialog = new ForgetPayPwdCallbackDialog();
		Bundle args = new Bundle();
		args.putString("data1", callbackId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void initViews() {
		callbackId = getArguments().getString("data1", "");
		passwordInput.setHint("请输入新支付密码");
	}

	@Override
	protected String getActionType() {
		return "6";
	}

	@Override
	protected String getHeaderText() {
		return "找回支付密码";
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
			String password = PasswordEncoder.encode(passwordInput.getText().toString().trim());
			AccountManager.getInstance(activity).changePayPassword(getDialogTag(), 0, phone, "", password, code, "resetSuccess", "resetError");
		}
	}

	@CallbackMethad(id = "resetSuccess")
	private void onResetSuccess() {
		dismissLoading();
		showToast("支付密码已重设");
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
		return "ForgetPayPwdCallbackDialog";
	}
}
