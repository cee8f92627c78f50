/*
 * Runs a form dialog that binds a permanent user name to the current account. onConfirm first
 * shows a warning dialog whose confirm button calls doBind, which sends the request through
 * AccountManager.bindUbind. onBindSuccess then updates and saves the cached UserInfo, and a
 * delayed CallbackNotifyRunnable reports the result under the callbackId passed in.
 */
package cn.sy233;

import android.os.Bundle;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class BindUserNameDialog extends BaseRegisterFragment {
   private static final String ARG_CALLBACK_ID = "data1";
   String callbackId;

   public static BindUserNameDialog newInstance(String callbackId) {
      BindUserNameDialog dialog = new BindUserNameDialog();
      Bundle bundle = new Bundle();
      bundle.putString(ARG_CALLBACK_ID, callbackId);
      dialog.setArguments(bundle);
      return dialog;
   }

   protected void initViews() {
      super.initViews();
      // callbackId is read here rather than in onCreate. It is the dispatch key used by
      // CallbackNotifyRunnable.
      callbackId = getArguments().getString(ARG_CALLBACK_ID, "");
      userNameInput.setHint(ResourceUtil.getString(activity, "sy233input_username"));
      setTitle("绑定用户名");
      setPasswordVisible(!getUserInfo().isLoginPwd);
   }

   protected String getButtonText() {
      return "绑定";
   }

   protected void onConfirm() {
      DialogUtils.createCustomDialog(activity, "用户名绑定成功后不能修改， 确定要绑定吗？", "取消", "确定", new BindUserNameConfirmListener(this)).show();
   }

   final void doBind() {
      showLoading(ResourceUtil.getString(activity, "sy233binding"));
      String name = userNameInput.getText().toString().trim();
      // The password is sent encoded only while the account has no login password; otherwise an
      // empty string goes out, matching initViews, which hides the password field in that case.
      String password = !getUserInfo().isLoginPwd ? PasswordEncoder.encode(passwordInput.getText().toString().trim()) : "";
      AccountManager.getInstance(activity).bindUbind(getDialogTag(), name, 11, name, null, getUserInfo().isGuest(), password, null, "bindSuccess", "bindError");
   }

   @CallbackMethad(
      id = "bindSuccess"
   )
   private void onBindSuccess(String uName) {
      UserInfo info = getUserInfo();
      LoginModel loginModel = info.loginModel;
      // Guest logins switch off auto-login and take the new name as their login name.
      if (info.getLoginType() == LoginModel.GUEST_TYPE) {
         loginModel.isAutoLogin = false;
         loginModel.uName = uName;
      }

      info.uName = uName;
      info.isLoginPwd = true;
      saveUserInfo(info);
      dismissLoading();
      Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
      // Posting on the view with a 100 ms delay means the callback runs after dismiss() below has
      // returned.
      userNameInput.postDelayed(new CallbackNotifyRunnable(this), 100L);
      dismiss();
   }

   @CallbackMethad(
      id = "bindError"
   )
   private void onBindError(Object... args) {
      dismissLoading();
      // A failure leaves the dialog open; args[1] carries the message.
      Toast.makeText(activity, (String)args[1], Toast.LENGTH_SHORT).show();
   }

   public String getDialogTag() {
      return "BindUserNameDialog";
   }
}
