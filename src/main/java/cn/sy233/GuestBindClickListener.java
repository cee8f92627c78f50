/*
 * Button handler for UserCenterDialog's guest prompt: button index 0 opens the phone-binding
 * dialog on the owner's activity, and any other index does nothing.
 */
package cn.sy233;

import android.content.DialogInterface;

class GuestBindClickListener implements DialogInterface.OnClickListener {
	final UserCenterDialog owner;

	GuestBindClickListener(UserCenterDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (which == 0) {
			BindPhoneDialog.newInstance("onBind", false, true).show(owner.activity.getFragmentManager(),
					"BindOrUnbindPhoneDialog");
		}
	}
}
