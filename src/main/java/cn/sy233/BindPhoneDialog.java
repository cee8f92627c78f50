/*
 * Runs a form dialog that binds a phone number to the current account or unbinds it, as the
 * isUnbind argument chooses. newInstance packs the arguments, onCreate reads them back, and
 * initViews shapes the form for the chosen mode. onConfirm checks the input and sends the request
 * through AccountManager.bindUbind, naming onBindSuccess and onBindError by their callback ids; in
 * unbind mode a confirm dialog comes first. A success updates and saves the cached UserInfo before
 * the dialog closes.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class BindPhoneDialog extends BaseFormFragment {
   private static final String ARG_CALLBACK_ID = "data1";
   private static final String ARG_IS_UNBIND = "data2";
   private static final String ARG_SHOW_AGREEMENT = "data3";
   String callbackId;
   boolean isUnbind;
   private boolean showAgreement;

   /**
    * onCreate reads these keys back with defaults, so a missing callbackId becomes an empty string.
    */
   public static BindPhoneDialog newInstance(String callbackId, boolean isUnbind, boolean showAgreement) {
      BindPhoneDialog dialog = new BindPhoneDialog();
      Bundle bundle = new Bundle();
      bundle.putString(ARG_CALLBACK_ID, callbackId);
      bundle.putBoolean(ARG_IS_UNBIND, isUnbind);
      bundle.putBoolean(ARG_SHOW_AGREEMENT, showAgreement);
      dialog.setArguments(bundle);
      return dialog;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      callbackId = getArguments().getString(ARG_CALLBACK_ID, "");
      isUnbind = getArguments().getBoolean(ARG_IS_UNBIND, false);
      showAgreement = getArguments().getBoolean(ARG_SHOW_AGREEMENT, false);
   }

   protected void initViews() {
      super.initViews();
      UserInfo info = getUserInfo();
      // Unbind mode fills the phone field from the saved UserInfo and locks it, so the request
      // targets the bound number, and no password is asked for.
      if (isUnbind) {
         setPasswordVisible(false);
         setTitle("解除手机绑定");
         phoneClearButton.setEnabled(false);
         phoneInput.setText(info.phone);
         phoneInput.setEnabled(false);
         phoneClearButton.setVisibility(View.GONE);
      } else {
         setTitle("绑定手机");
         // The agreement and bind-username links stay hidden unless the caller asked for them;
         // both listeners keep a reference back to this dialog.
         if (showAgreement) {
            bindUserNameView.setText("绑定用户");
            agreementHintView.setText("绑定即同意");
            bindUserNameView.setVisibility(View.VISIBLE);
            agreementView.setVisibility(View.VISIBLE);
            agreementView.setOnClickListener(new AgreementClickListener(this));
            bindUserNameView.setOnClickListener(new BindUserNameClickListener(this));
         }

         // A password field is shown only while the account has no login password yet.
         setPasswordVisible(!info.isLoginPwd);
      }
   }

   protected String getActionType() {
      return isUnbind ? "6" : "5";
   }

   protected String getButtonText() {
      return isUnbind ? "解绑" : "绑定";
   }

   protected void onConfirm() {
      // The verification code is checked after the base validation; an empty code refocuses the
      // code field and shows a toast instead of sending anything.
      if (isInputValid()) {
         String code = codeInput.getText().toString().trim();
         if (TextUtils.isEmpty(code)) {
            codeInput.requestFocus();
            showToast(ResourceUtil.getString(activity, "sy233alert_input_verify_code"));
         } else if (isUnbind) {
            DialogUtils.createCustomDialog(activity, "解绑手机后,支付密码将被清空,确认要解绑吗?", "取消", "确定", new UnbindConfirmListener(this, code)).show();
         } else {
            showLoading(ResourceUtil.getString(activity, "sy233binding"));
            // An empty string is sent when the form needs no password; otherwise the trimmed input
            // is encoded first.
            String password = passwordRequired ? PasswordEncoder.encode(passwordInput.getText().toString().trim()) : "";
            AccountManager.getInstance(activity).bindUbind(getDialogTag(), phoneNumber, isUnbind ? 22 : 21, phoneNumber, null, getUserInfo().isGuest(), password, code, "bindSuccess", "bindError");
         }
      }

   }

   public String getDialogTag() {
      return "BindOrUnbindPhoneDialog";
   }

   @CallbackMethad(
      id = "bindSuccess"
   )
   private void onBindSuccess(String uName) {
      dismissLoading();
      if (isUnbind) {
         // Unbinding a phone-login account removes its login-history entry. Because the phone is
         // cleared, the login model falls back to the account user name, and the pay-password flag
         // is reset too.
         if (getUserInfo().getLoginType() == LoginModel.PHONE_TYPE) {
            AccountManager.getInstance(activity).removeLoginHistory(getUserInfo().loginModel);
         }
         getUserInfo().phone = "";
         getUserInfo().loginModel.uName = getUserInfo().uName;
         getUserInfo().isPayPwd = false;
         saveUserInfo(getUserInfo());
         showToast("解绑成功");
      } else {
         UserInfo info = getUserInfo();
         LoginModel loginModel = info.loginModel;
         // For a guest account, the returned name becomes the login name and auto-login is turned
         // off. For every account, the returned name is stored as the phone and a login password
         // is marked as set.
         if (info.getLoginType() == LoginModel.GUEST_TYPE) {
            loginModel.isAutoLogin = false;
            loginModel.uName = uName;
         }

         info.phone = uName;
         info.isLoginPwd = true;
         saveUserInfo(info);
         showToast("绑定成功");
      }

      // Callers that passed a callbackId get a result through CallbackDispatcher: 1 here, or -1 from
      // onDialogClose.
      if (!TextUtils.isEmpty(callbackId)) {
         CallbackDispatcher.getInstance().dispatch(callbackId, true, 1);
      }

      dismiss();
   }

   @CallbackMethad(
      id = "bindError"
   )
   private void onBindError(Object... args) {
      // This only clears loading and toasts args[1], so the dialog stays open for another try.
      dismissLoading();
      Toast.makeText(activity, (String)args[1], Toast.LENGTH_SHORT).show();
   }

   @CallbackMethad(
      id = "onBind"
   )
   private void dismissOnBind(int result) {
      dismiss();
   }

   public void onDialogClose(boolean isBack) {
      if (!TextUtils.isEmpty(callbackId)) {
         CallbackDispatcher.getInstance().dispatch(callbackId, true, -1);
      }

   }
}
