/*
 * Posted 80 ms after dismissLoading; closes the loading dialog only if it exists and no
 * showLoading call is still unmatched.
 */
package cn.sy233;

class DismissRunnable implements Runnable {
		final BaseDialogFragment owner;
		DismissRunnable(BaseDialogFragment fragment) {
			owner = fragment;
		}

		@Override
		public void run() {
			if (owner.pendingCount <= 0 && owner.loadingDialog != null) {
				owner.loadingDialog.dismiss();
			}
		}
	}
