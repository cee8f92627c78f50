/*
 * Listener for the prompt that confirms a QQ unbind; on button index 0 it shows a loading dialog
 * and sends the unbind request through AccountManager.bindUbind.
 */
package cn.sy233;

import android.content.DialogInterface;

class UnbindQqConfirmListener implements DialogInterface.OnClickListener {
		final AccountSecurityFragment owner;
		UnbindQqConfirmListener(AccountSecurityFragment fragment) {
			owner = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {// 确定
				// The request carries the fragment's dialog tag, QQ openId and guest flag; its
				// last two arguments are the ids of onUnbindQqSuccess and onUnbindQqError, and
				// both handlers call dismissLoading to balance this showLoading.
				owner.showLoading("");
				AccountManager.getInstance(owner.activity).bindUbind(
						owner.getDialogTag(),
						owner.mInfo.openIdQQ,
						32,
						owner.mInfo.openIdQQ,
						null,
						owner.mInfo.isGuest(),
						null,
						null,
						"onUnBindQQSuccess",
						"onUnBindQQError");
			}
		}
	}
