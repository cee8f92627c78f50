package cn.sy233;

import android.app.FragmentTransaction;

/**
 * Hides a dialog that another dialog was pushed over (DialogStack.push). popDialog shows it again.
 */
class HideDialogRunnable implements Runnable {
	final DialogStack stack;
	final BaseDialogFragment dialog;

	HideDialogRunnable(DialogStack dialogStack, BaseDialogFragment fragment) {
		stack = dialogStack;
		dialog = fragment;
	}

	@Override
	public void run() {
		// A dialog dismissed during the delay has no fragment manager any more.
		if (dialog.isAdded()) {
			FragmentTransaction transaction = dialog.getFragmentManager().beginTransaction();
			transaction.hide(dialog);
			transaction.commitAllowingStateLoss();
		}
	}
}
