package cn.sy233;

import android.view.View;

/**
 * This closes only this dialog. Other dialogs on the stack stay open.
 */
class BackClickListener implements View.OnClickListener {
		final BaseDialogFragment owner;
		BackClickListener(BaseDialogFragment fragment) {
			owner = fragment;
		}
		@Override
		public void onClick(View v) {
			owner.onDialogClose(true);
			owner.dismiss();
		}
	};
