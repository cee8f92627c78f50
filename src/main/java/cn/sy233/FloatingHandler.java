/*
 * Runs the floating button's timed steps on the handler's thread by mapping each message code to a
 * FloatingButtonHelper call or a red-dot visibility change.
 */
package cn.sy233;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Holds the owning helper directly, so queued messages reach whatever views the helper has when
 * they run.
 */
class FloatingHandler extends Handler {
    final FloatingButtonHelper owner;

    FloatingHandler(FloatingButtonHelper owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        // Any exception from a step is printed and dropped, so one failed step does not stop later
        // messages.
        try {
            switch (msg.what) {
                // MSG_SHOW runs show, which itself does nothing if the button is already attached.
                case FloatingButtonHelper.MSG_SHOW: // 显示悬浮球
                    owner.show();
                    break;
                case FloatingButtonHelper.MSG_DELAY_SHOW: // 半透明并贴边
                    owner.fadeAndHalfHide();
                    break;
                case FloatingButtonHelper.MSG_SNAP: // 吸附到屏幕边缘
                    owner.animateToEdge();
                    break;
                // The dot is null-checked because a dot message may arrive before initViews has
                // created it.
                case FloatingButtonHelper.MSG_DOT_SHOW: // 显示红点
                    if (owner.redDot != null) {
                        owner.redDot.setVisibility(View.VISIBLE);
                    }
                    break;
                case FloatingButtonHelper.MSG_DOT_HIDE: // 隐藏红点
                    if (owner.redDot != null) {
                        owner.redDot.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
