/*
 * Listener for the tip shown when the phone cannot be unbound; it takes no action for any button.
 */
package cn.sy233;

import android.content.DialogInterface;

class PhoneTipListener implements DialogInterface.OnClickListener {
		final AccountSecurityFragment owner;
		PhoneTipListener(AccountSecurityFragment fragment) {
			owner = fragment;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}
