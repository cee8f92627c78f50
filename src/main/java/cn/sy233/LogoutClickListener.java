/*
 * Confirms logout from UserCenterDialog's prompt. On button index 0 it reports the user, logs out,
 * removes the stored token, clears login callbacks, closes the dialog and finishes activities
 * through CallbackDispatcher; other indexes do nothing.
 */
package cn.sy233;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
	final UserCenterDialog owner;

	LogoutClickListener(UserCenterDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which == 0) {
			ReportManager.getInstance(owner.activity).reportLogin(owner.userInfo);
			AccountManager.getInstance(owner.activity).logout();
			KeyValueStore.getInstance().remove("token");
			LoginCallbackManager.getInstance().clear();
			owner.dismiss();
			CallbackDispatcher.getInstance().finishActivities();
		}
	}
}
