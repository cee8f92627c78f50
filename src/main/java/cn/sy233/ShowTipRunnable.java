/*
 * Posted 80 ms after showLoading. On first use it creates the loading dialog through DialogUtils;
 * on later uses it reuses that dialog, sets the view named "tipTextView" to the new message and
 * restarts the animation. The dialog is shown in both cases.
 */
package cn.sy233;

import android.widget.TextView;

class ShowTipRunnable implements Runnable {
		final BaseDialogFragment owner;
		final String message;
		ShowTipRunnable(BaseDialogFragment fragment,String tip) {
			owner = fragment;
			message = tip;
		}
		@Override
		public void run() {
			if (owner.loadingDialog == null) {
				owner.loadingDialog = DialogUtils.createLoadingDialog(owner.activity, message);
			} else {
				TextView txtView = owner.loadingDialog
						.findViewById(ResourceUtil.getId(owner.activity, "tipTextView"));
				txtView.setText(message);
				DialogUtils.startLoadingAnimation(owner.loadingDialog,owner.activity);
			}
			owner.loadingDialog.show();
		}
	}
