/*
 * Listener for the tip shown when QQ cannot be unbound; it takes no action for any button.
 */
package cn.sy233;

import android.content.DialogInterface;

class QqTipListener implements DialogInterface.OnClickListener {
		final AccountSecurityFragment owner;
		QqTipListener(AccountSecurityFragment fragment) {
			owner = fragment;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}
