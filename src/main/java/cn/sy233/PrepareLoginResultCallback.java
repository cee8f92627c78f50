/*
 * Forwards the result of PrepareLoginDialog's automatic login. In both cases it hides the loading
 * indicator and dismisses the dialog first, then passes the user info, or the code and message,
 * unchanged to the dialog's callback.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class PrepareLoginResultCallback implements AccountManager.LoginListener {
    final PrepareLoginDialog owner;

    PrepareLoginResultCallback(PrepareLoginDialog prepareLoginDialog) {
        this.owner = prepareLoginDialog;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        owner.dismissLoading();
        owner.dismiss();
        owner.callback.onSuccess(userInfo);
    }

    @Override
    public void onFailure(int code, String msg) {
        owner.dismissLoading();
        owner.dismiss();
        owner.callback.onFailure(code, msg);
    }
}
