/*
 * Listener for the prompt shown when a pay password is requested without a bound phone; button
 * index 0 opens BindPhoneDialog in the same mode onBindPhoneClick uses for an unbound phone.
 */
package cn.sy233;

import android.content.DialogInterface;

class UnbindPhoneConfirmListener implements DialogInterface.OnClickListener {
		final AccountSecurityFragment owner;
		UnbindPhoneConfirmListener(AccountSecurityFragment fragment) {
			owner = fragment;
	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if (which == 0) {// 去绑定手机
			BindPhoneDialog.newInstance("", false, false).show(owner.getFragmentManager(), "BindOrUnbindPhoneDialog");
								
		}}
	}
