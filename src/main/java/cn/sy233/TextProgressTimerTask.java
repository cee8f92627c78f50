/*
 * Runs on the Timer's thread every 400 ms and dispatches the id "textProgress", which
 * PrepareLoginDialog.onTextProgress handles to advance its dots.
 */
package cn.sy233;

import java.util.TimerTask;

class TextProgressTimerTask extends TimerTask {
    final PrepareLoginDialog owner;

    TextProgressTimerTask(PrepareLoginDialog prepareLoginDialog) {
        this.owner = prepareLoginDialog;
    }

    @Override
    public void run() {
        CallbackDispatcher.getInstance().dispatch("textProgress", Boolean.valueOf(true));
    }
}
