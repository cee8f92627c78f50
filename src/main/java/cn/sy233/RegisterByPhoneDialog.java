/*
 * Phone-number registration form built on BaseFormFragment. initView configures the inherited
 * inputs and wires the username-register and agreement links. submit validates the form and sends
 * the registration through AccountManager, and the result comes back to the methods annotated with
 * CallbackMethad whose ids are passed as strings. On success, or when the username dialog reports
 * success, the callback id given to newInstance is dispatched with true and this dialog closes.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * 手机注册
 */

public class RegisterByPhoneDialog extends BaseFormFragment {

  /**
   * Caller's callback id, read from the arguments in initView; an empty value means no caller is
   * notified.
   */
  private String callbackId;
  private static final String ARG_KEY = "data1";

  public static RegisterByPhoneDialog newInstance(String callbackId) {
    RegisterByPhoneDialog registerByPhoneDialog = new RegisterByPhoneDialog();

    Bundle args = new Bundle();
    args.putString(ARG_KEY, callbackId);

    registerByPhoneDialog.setArguments(args);
    return registerByPhoneDialog;
  }
  @Override protected void initView() {
    super.initView();
    setBackVisible(false);
    setTitle("手机号注册");
    phoneInput.setHint("请输入手机号");
    // Falls back to an empty string when the argument is missing, which the dispatch checks below
    // treat as having no caller.
    callbackId = getArguments().getString(ARG_KEY, "");
    findViewByName("bt_regster_by_username").setOnClickListener(new OpenUserNameRegisterListener(this));
    agreementLayout.setVisibility(View.VISIBLE);
    agreementLink.setVisibility(View.VISIBLE);
    agreementLink.setOnClickListener(new PhoneAgreementClickListener(this));
  }

  @Override protected String getTitle() {
    return "注册";
  }

  @Override protected String getRegisterType() {
    return "1";
  }

  protected String getHeaderText() {
    return "注册";
  }

  protected String getConfirmText() {
    return "确定";
  }

  protected String getHintText() {
    return "亲，请输入您的手机号";
  }

  @Override protected void submit() {
    // checkInput and the phone field are inherited from the base form; the verification code is
    // checked here only after they pass.
    if (checkInput()) {
      String code = codeInput.getText().toString().trim();
      if (TextUtils.isEmpty(code)) {
        codeInput.requestFocus();
        showToast(ResourceUtil.getString(activity, "sy233alert_input_verify_code"));
        return;
      }
      // The trimmed password is encoded before sending; nothing is sent until a non-empty code has
      // been entered.
      String password = PasswordEncoder.encode(passwordInput.getText().toString().trim());
      showLoading(ResourceUtil.getString(activity, "sy233registing"));
      // RegisterByUserNameDialog passes false and an empty code here, while this form passes true
      // and the entered code. The two strings are the ids of the result callbacks below.
      AccountManager.getInstance(activity)
          .register(getDialogTag(), true, phone, password, code, "registerSuccess", "registerError");
    }
  }

  /**
   * Reached when the username dialog opened from this form succeeds; the success is passed on to
   * this form's own caller, so one registration closes both dialogs.
   */
  @CallbackMethad(id = "onRegisterUserName") private void onRegisterUserName() {
    if(!TextUtils.isEmpty(callbackId)) {
      CallbackDispatcher.getInstance().dispatch(callbackId, true);
    }
    dismiss();
  }

  @CallbackMethad(id = "registerSuccess") private void onRegisterSuccess(LoginModel data) {
    dismissLoading();
    Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
    if(!TextUtils.isEmpty(callbackId)) {
      CallbackDispatcher.getInstance().dispatch(callbackId, true);
    }
    dismiss();
  }

  /**
   * The error callback must supply at least two arguments, with the message as a String at index
   * 1.
   */
  @CallbackMethad(id = "registerError") private void onRegisterError(Object... args) {
    dismissLoading();
    String message = (String) args[1];
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }

  @Override
  public String getDialogTag() {
    return "RegisterByPhone";
  }


  public interface PhoneRegisterCallback {
    void onUserInfo(UserInfo info);
  }
}
