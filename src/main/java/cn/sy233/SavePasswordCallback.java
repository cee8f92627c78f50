/*
 * After the server accepts a new password, updates the cached user's login password and the saved
 * login history before telling the caller.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class SavePasswordCallback implements ApiCallback {
    final AccountManager accountManager;
    final String errorTag;
    final String eventSubject;
    final String newPassword;
    final String successTag;

    SavePasswordCallback(AccountManager accountManager, String errorTag, String eventSubject, String newPassword, String successTag) {
        this.accountManager = accountManager;
        this.errorTag = errorTag;
        this.eventSubject = eventSubject;
        this.newPassword = newPassword;
        this.successTag = successTag;
    }

    @Override
    public void onFailure(int code, String msg) {
        CallbackDispatcher.getInstance().dispatch(this.errorTag, this.eventSubject, true, code, msg);
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        // With no cached user, nothing local changes, but success is still reported.
        UserInfo userInfo = this.accountManager.getUserInfo();
        if (userInfo != null) {
            userInfo.loginModel.setPwd(this.newPassword, false);
            this.accountManager.setUserInfo(userInfo);
            // Only an account already in the login history is re-added with the new password; an
            // account that was not remembered stays out.
            if (this.accountManager.getLoginHistory().contains(userInfo.loginModel)) {
                this.accountManager.addLoginHistory(userInfo.loginModel);
            }
        }
        CallbackDispatcher.getInstance().dispatch(this.successTag, this.eventSubject, true);
    }
}
