/*
 * Handler for close buttons: it reports a non-back close through onDialogClose(false), then
 * dismisses every dialog on DialogStack, not only its owner.
 */
package cn.sy233;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
		final BaseDialogFragment owner;
		CloseClickListener(BaseDialogFragment fragment) {
			owner = fragment;
		}
		@Override
		public void onClick(View v) {
			owner.onDialogClose(false);
			DialogStack.getInstance().dismissAll();
		}
	}
