/*
 * Base phone-number dialog that subclasses fill in through text and type hooks. onCreateView
 * inflates the form, and initView finds its views, applies the hook texts, wires the clear,
 * send-code and confirm clicks, then calls the initViews hook. Sending a code validates the phone,
 * disables the button for a 60-second countdown and asks AccountManager for a code. The reply
 * comes back to the codeSent and codeError methods on this dialog's tag. Confirm only calls
 * submit, which defaults to onConfirm; checkInput validates the phone and, when required, the
 * password.
 */
package cn.sy233;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;

/**
 * 手机号表单基类: 手机号, 验证码 (带倒计时的获取按钮), 密码, 服务条款.
 * 子类: RegisterByPhoneDialog, BindPhoneDialog, ForgetPayPwdDialog.
 */
public abstract class BaseFormFragment extends BaseDialogFragment implements View.OnClickListener {
	protected EditText phoneInput;
	protected EditText codeInput;
	protected EditText passwordInput;
	protected View phoneClearButton;
	protected View agreementLayout;
	protected View agreementLink;
	protected View agreementView;
	protected TextView agreementHintView;
	protected TextView bindUserNameView;
	/** 校验通过的手机号, phone 与 phoneNumber 为同一值 */
	protected String phone;
	protected String phoneNumber;
	/**
	 * When false (set through setPasswordVisible), checkInput skips the password length check.
	 */
	protected boolean passwordRequired = true;
	private TextView sendCodeButton;
	private View passwordLayout;
	/**
	 * The timer is kept so that resetSendCode and onDestroyView can cancel it; otherwise its ticks
	 * would keep writing to the button.
	 */
	private CountDownTimer countDown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233dialog_phone_form"), null);
		initContentView(view);
		initView();
		return view;
	}

	protected void initView() {
		phoneInput = (EditText) findViewByName("sy233et_phone");
		codeInput = (EditText) findViewByName("sy233et_code");
		passwordInput = (EditText) findViewByName("sy233et_pwd");
		passwordLayout = findViewByName("sy233ll_pwd");
		phoneClearButton = findViewByName("sy233ib_phone_clean");
		sendCodeButton = (TextView) findViewByName("sy233bt_send_code");
		agreementLayout = findViewByName("sy233ll_agreement");
		agreementView = agreementLayout;
		agreementLink = findViewByName("sy233tv_agreement");
		agreementHintView = (TextView) findViewByName("sy233tv_agreement_hint");
		bindUserNameView = (TextView) findViewByName("sy233tv_bind_username");
		TextView confirmButton = (TextView) findViewByName("sy233bt_confirm");

		// getTitle, getButtonText and getRegisterType delegate to other hooks, so a subclass can
		// change the text by overriding either level.
		setTitle(getTitle());
		phoneInput.setHint(getHintText());
		confirmButton.setText(getButtonText());
		setInputFilter(passwordInput, false);
		// 用户名注册入口只在注册表单显示
		findViewByName("bt_regster_by_username").setVisibility("1".equals(getRegisterType()) ? View.VISIBLE : View.GONE);
		phoneClearButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Runs last, after every field above is set, so subclasses can use those fields in their
		// initViews.
		initViews();
	}

	protected void initViews() {
	}

	@Override
	public void onClick(View v) {
		// Any other registered view, the confirm button included, leads to submit.
		if (v == phoneClearButton) {
			phoneInput.setText("");
		} else if (v == sendCodeButton) {
			sendCode();
		} else {
			submit();
		}
	}

	public void setBackVisible(boolean visible) {
		findViewByName("back").setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPasswordVisible(boolean visible) {
		// Uses passwordLayout from initView, so this works only after the view has been created.
		passwordRequired = visible;
		passwordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 校验手机号 (11位, 1开头) 和需要时的密码 (至少6位), 通过后记下手机号.
	 */
	protected boolean checkInput() {
		// The phone is checked first, so a bad phone gets the focus and toast even when the
		// password is also too short. Once checkPhone passes, the phone stays recorded even if the
		// password then fails.
		if (!checkPhone()) {
			return false;
		}
		// Length is counted after trimming, so "12345 " has 5 characters and fails.
		if (passwordRequired && passwordInput.getText().toString().trim().length() < 6) {
			passwordInput.requestFocus();
			showToast("密码长度不够");
			return false;
		}
		return true;
	}

	protected boolean isInputValid() {
		return checkInput();
	}

	private boolean checkPhone() {
		String input = phoneInput.getText().toString().trim();
		// The trimmed text must be 1 followed by exactly ten digits: 11 digits starting with 1
		// pass, while 10 digits or a +86 prefix fail.
		if (!input.matches("1\\d{10}")) {
			phoneInput.requestFocus();
			showToast("请输入正确的手机号");
			return false;
		}
		phone = input;
		phoneNumber = input;
		return true;
	}

	private void sendCode() {
		if (!checkPhone()) {
			return;
		}
		// The button is disabled before the request, so repeated taps during the countdown send
		// nothing more.
		sendCodeButton.setEnabled(false);
		countDown = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division means 59,999 ms left shows 59秒.
				sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				resetSendCode();
			}
		}.start();
		// The tag routes the reply to this dialog, and "codeSent" and "codeError" must match the
		// @CallbackMethad ids below.
		AccountManager.getInstance(activity).requestVerifyCode(getDialogTag(), phone, getRegisterType(), "codeSent", "codeError");
	}

	private void resetSendCode() {
		if (countDown != null) {
			// Cancelling here stops an early reset from being overwritten by later ticks.
			countDown.cancel();
		}
		sendCodeButton.setEnabled(true);
		sendCodeButton.setText("获取验证码");
	}

	@CallbackMethad(id = "codeSent")
	protected void onCodeSent() {
		showToast("验证码已发送");
		codeInput.requestFocus();
	}

	@CallbackMethad(id = "codeError")
	protected void onCodeError(int code, String msg) {
		// A failed send ends the countdown at once, so the user can ask again without waiting the
		// full 60 s.
		resetSendCode();
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (countDown != null) {
			countDown.cancel();
		}
	}

	/** 验证码类型: "1" 注册, "5" 绑定, "6" 解绑 */
	protected String getRegisterType() {
		return getActionType();
	}

	protected String getActionType() {
		return "1";
	}

	protected String getTitle() {
		return getHeaderText();
	}

	protected String getHeaderText() {
		return "手机号";
	}

	protected String getHintText() {
		return "请输入手机号";
	}

	protected String getButtonText() {
		return getConfirmText();
	}

	protected String getConfirmText() {
		return "确定";
	}

	protected void submit() {
		// submit does no validation itself; a subclass that needs it calls checkInput or
		// isInputValid in onConfirm.
		onConfirm();
	}

	protected void onConfirm() {
	}
}
