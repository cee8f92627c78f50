/*
 * Handles the operator dialog's choice for one sub account: index 0 switches to that account, and
 * any other index opens CreateSubAccountDialog for it.
 */
package cn.sy233;

import android.content.DialogInterface;

import cn.sy233.sdk.usercenter.model.UserInfo;

class SubAccountOptionListener implements DialogInterface.OnClickListener {
	public SubAccountOptionListener(SubAccountDialog fragment, UserInfo.SubAccount subAccount) {
		this.owner = fragment;
		this.account = subAccount;
	}

	private final SubAccountDialog owner;
	private final UserInfo.SubAccount account;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			if (account.isDefault) {
				owner.showToast("小号已是登录状态");
			} else {
				// The chosen id is stored before showLoginDialog runs. When opened from login,
				// pending callbacks and open dialogs are cleared first.
				KeyValueStore.getInstance().put("currentSubId", account.id);
				if (owner.fromLogin) {
					LoginCallbackManager.getInstance().clear();
					DialogStack.getInstance().dismissAll();
				}
				AccountManager.getInstance(owner.activity).showLoginDialog(owner.activity, false);
				owner.dismiss();
			}
		} else {
			CreateSubAccountDialog.newInstance(false, account)
					.show(owner.getFragmentManager(), "CreateSubAccount");
		}
	}
}
