/*
 * Listener for the tip shown when a login password cannot yet be set; it takes no action for any
 * button.
 */
package cn.sy233;

import android.content.DialogInterface;

class LoginPwdTipListener implements DialogInterface.OnClickListener {
		final AccountSecurityFragment owner;
		LoginPwdTipListener(AccountSecurityFragment fragment) {
			owner = fragment;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}
