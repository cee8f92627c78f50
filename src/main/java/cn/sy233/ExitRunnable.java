/*
 * Task posted after an SDK upgrade that ends the whole process with exit status 0.
 */
package cn.sy233;

class ExitRunnable implements Runnable {
    ExitRunnable(UpdateDialog updateDialog) {
        dialog = updateDialog;
    }

    final UpdateDialog dialog;

    @Override
    public void run() {
        System.exit(0);
    }
}
