/*
 * Completes a login. On success it fills in the returned UserInfo, saves it and the token, and
 * records phone and user-name logins in the history, then notifies CallbackDispatcher and the
 * optional listener. Failures go to the same two places. Each dispatch is skipped when its tag is
 * empty, and autoLogin relies on this by passing null tags.
 */
package cn.sy233;

import android.text.TextUtils;

import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

class LoginCallback implements RequestCallback {
    final AccountManager accountManager;

    final String eventTag;
    final AccountManager.LoginListener listener;
    final LoginModel loginModel;
    final String callbackKey;
    final String sessionKey;

    LoginCallback(AccountManager accountManager,
                  String eventTag,
                  AccountManager.LoginListener listener,
                  LoginModel loginModel,
                  String callbackKey,
                  String sessionKey) {
        this.accountManager = accountManager;
        this.eventTag = eventTag;
        this.listener = listener;
        this.loginModel = loginModel;
        this.callbackKey = callbackKey;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onFailure(int code, String msg) {
        if (!TextUtils.isEmpty(eventTag)) {
            // The failure dispatch carries no session key, unlike the success dispatch.
            CallbackDispatcher.getInstance().dispatch(eventTag, true, code, msg);
        }
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    @Override
    public void onSuccess(int code, ApiResponse response) {
        UserInfo userInfo = (UserInfo) response.data;
        userInfo.loginModel = loginModel;
        userInfo.lastLoginTime = System.currentTimeMillis();
        try {
            // Only phone and user-name logins enter the history, with the icon taken from the
            // response; QQ and guest logins are not listed.
            if (loginModel.loginType != LoginModel.GUEST_TYPE && (loginModel.loginType == LoginModel.PHONE_TYPE || loginModel.loginType == LoginModel.USER_type)) {
                loginModel.usericon = userInfo.usericon;
                accountManager.addLoginHistory(loginModel);
            }
            // The flag is set before setUserInfo, on the same model object the user holds, so the
            // saved user is marked for auto-login and showLoginDialog can skip the login form next
            // time.
            loginModel.isAutoLogin = true;
            userInfo.loginType = loginModel.loginType;
            accountManager.setUserInfo(userInfo);
            KeyValueStore.getInstance().put("token", userInfo.token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(callbackKey)) {
            CallbackDispatcher.getInstance().dispatch(callbackKey, sessionKey, true, userInfo);
        }
        if (listener != null) {
            listener.onSuccess(userInfo);
        }
    }
}
