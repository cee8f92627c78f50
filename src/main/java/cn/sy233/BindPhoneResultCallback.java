/*
 * Login result listener for PrepareLoginDialog's bind button when the user is a guest. On success
 * it hides the loading indicator and opens BindPhoneDialog with the id "onBind", which matches
 * PrepareLoginDialog.onBindSuccess. On failure it hides the indicator and shows the message as a
 * toast.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class BindPhoneResultCallback implements AccountManager.LoginListener {
    final PrepareLoginDialog owner;

    BindPhoneResultCallback(PrepareLoginDialog prepareLoginDialog) {
        this.owner = prepareLoginDialog;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        owner.dismissLoading();
        BindPhoneDialog.newInstance("onBind", false, true).show(owner.activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
    }

    @Override
    public void onFailure(int code, String msg) {
        owner.dismissLoading();
        owner.showToast(msg);
    }
}
