package cn.sy233;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Runs FloatingButtonHelper's MSG_ ids on the handler's thread. Exceptions are printed, so a step
 * that hits detached views does not propagate out of handleMessage.
 */
class FloatingHandler extends Handler {
    final FloatingButtonHelper owner;

    FloatingHandler(FloatingButtonHelper owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        try {
            switch (msg.what) {
                case 1: // 显示悬浮球
                    owner.show();
                    break;
                // This is MSG_DELAY_SHOW; it does the fade and half-hide.
                case 2: // 半透明并贴边
                    owner.updateDotPosition();
                    break;
                case 3: // 吸附到屏幕边缘
                    owner.animateToEdge();
                    break;
                case 4: // 显示红点
                    if (owner.redDot != null) {
                        owner.redDot.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5: // 隐藏红点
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
