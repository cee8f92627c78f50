/*
 * Handles the result of the user center's automatic re-login. On success it resets the loading
 * indicator and queries the balance, whose reply goes to the owner's getBalanceSuccess or
 * getBalanceError handlers. On failure it closes the owning dialog.
 */
package cn.sy233;

import cn.sy233.sdk.usercenter.model.UserInfo;

class BalanceRefreshCallback implements AccountManager.LoginListener {
	final UserCenterDialog owner;

	BalanceRefreshCallback(UserCenterDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(UserInfo userInfo) {
		owner.dismissLoading();
		owner.showLoading("");
		// Cleared before the query, matching what UserCenterDialog.initViews does on its
		// direct-query path.
		userInfo.isReflash = false;
		PayController.getInstance(owner.activity).queryBalance(owner.getDialogTag(), "", "", 0,
				"getBalanceSuccess", "getBalanceError");
	}

	@Override
	public void onFailure(int code, String msg) {
		owner.dismissLoading();
		owner.showToast("");
		owner.dismiss();
	}
}
