/*
 * Dismisses the UpdatePayPwdDialog it was built with each time it runs.
 */
package cn.sy233;

class DismissPayPwdRunnable implements Runnable {
	final UpdatePayPwdDialog owner;

	DismissPayPwdRunnable(UpdatePayPwdDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.dismiss();
	}
}
