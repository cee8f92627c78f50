package cn.sy233;

class DismissRunnable2 implements Runnable {
	final UpdatePayPwdDialog owner;

	DismissRunnable2(UpdatePayPwdDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.dismiss();
	}
}
