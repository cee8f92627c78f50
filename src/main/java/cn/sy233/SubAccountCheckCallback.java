/*
 * Decides what follows a main-account login. A guest is logged straight into its first
 * sub-account, and a user without a usable current sub-account gets the sub-account picker.
 * Otherwise the current sub-account is logged in with the given callback while the dialog shows.
 * Login results go to LoginCallbackManager.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

class SubAccountCheckCallback implements AccountManager.LoginListener {
    final AccountManager accountManager;
    final Activity activity;
    final ApiCallback callback;
    final Dialog dialog;
    final boolean showErrorDialog;

    SubAccountCheckCallback(AccountManager accountManager, Dialog dialog, ApiCallback callback, Activity activity, boolean showErrorDialog) {
        this.accountManager = accountManager;
        this.dialog = dialog;
        this.callback = callback;
        this.activity = activity;
        this.showErrorDialog = showErrorDialog;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        UserInfo.SubAccount currentSubAccount = userInfo.getCurrentSubAccount();
        if (userInfo.loginType == LoginModel.GUEST_TYPE) {
            // A guest with no sub-account, or with a null first entry, fails with code 505 instead
            // of reading son.get(0).
            if (userInfo.son == null || userInfo.son.size() == 0 || userInfo.son.get(0) == null) {
                LoginCallbackManager.getInstance().notifyFailure(505, "没有可用小号");
                return;
            }
            UserInfo.SubAccount subAccount = userInfo.son.get(0);
            // The chosen sub-account is saved on the manager's own userInfo, not on the userInfo
            // argument, and then persisted.
            this.accountManager.userInfo.saveSubAccount(subAccount);
            this.accountManager.setUserInfo(this.accountManager.userInfo);
            LoginCallbackManager.getInstance().notifyLogin(subAccount.id);
        } else if (currentSubAccount == null || !currentSubAccount.isAvailable()) {
            // A missing or unavailable current sub-account means the user must pick one, so no
            // login request is sent.
            SubAccountDialog.newInstance(false).show(this.activity.getFragmentManager(), "SubAccountDialog");
        } else {
            this.dialog.show();
            // The dialog is shown first; the given callback, such as SubAccountSwitchCallback, is
            // expected to dismiss it.
            this.accountManager.loginSubAccount(currentSubAccount, this.callback);
        }
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        // Code -2 goes straight to login listeners. Any other error shows a toast, logs out and
        // reopens the login dialog.
        if (errCode != -2) {
            Toast.makeText(this.activity, errMsg, Toast.LENGTH_SHORT).show();
            this.accountManager.logout();
            this.accountManager.showLoginDialog(this.activity, this.showErrorDialog);
            return;
        }
        LoginCallbackManager.getInstance().notifyFailure(errCode, errMsg);
    }
}
