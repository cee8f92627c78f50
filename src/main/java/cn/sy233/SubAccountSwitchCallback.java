/*
 * Finishes a sub-account login. On success the returned sub-account becomes current and login
 * listeners get its id; on failure the error is shown and the sub-account picker reopens. The
 * loading dialog is dismissed either way.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import cn.sy233.sdk.usercenter.model.UserInfo;

class SubAccountSwitchCallback implements ApiCallback {
    final AccountManager accountManager;
    final Activity activity;
    final Dialog loadingDialog;

    SubAccountSwitchCallback(AccountManager accountManager, Activity activity, Dialog loadingDialog) {
        this.accountManager = accountManager;
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onFailure(int code, String msg) {
        Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
        SubAccountDialog.newInstance(false).show(this.activity.getFragmentManager(), "SubAccountDialog");
        this.loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        this.loadingDialog.dismiss();
        // resp.data must be a UserInfo.SubAccount. It is saved on the manager's userInfo and
        // persisted before the login is announced, so listeners see the stored account.
        UserInfo.SubAccount subAccount = (UserInfo.SubAccount) resp.data;
        this.accountManager.userInfo.saveSubAccount(subAccount);
        this.accountManager.setUserInfo(this.accountManager.userInfo);
        LoginCallbackManager.getInstance().notifyLogin(subAccount.id);
    }
}
