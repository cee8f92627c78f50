/*
 * PrepareLoginDialog posts this with a 2000 ms delay. It starts the automatic login only if no
 * click or close has set finished in the meantime.
 */
package cn.sy233;

class DelayedLoginRunnable implements Runnable {
    final PrepareLoginDialog owner;

    DelayedLoginRunnable(PrepareLoginDialog prepareLoginDialog) {
        this.owner = prepareLoginDialog;
    }

    @Override
    public void run() {
        if (!owner.finished) {
            owner.showLoading("");
            owner.requestLogin();
        }
    }
}
