/*
 * Copies each animated integer into the button window's x and relays out the window, once per
 * frame of the snap-to-edge animation.
 */
package cn.sy233;

import android.animation.ValueAnimator;

/**
 * 贴边动画: 当前 x 写入悬浮球窗口位置.
 */
class FloatingXUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatingButtonHelper owner;

    FloatingXUpdateListener(FloatingButtonHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce int values, because the value is cast to Integer.
        owner.buttonParams.x = (Integer) animation.getAnimatedValue();
        owner.windowManager.updateViewLayout(owner.buttonContainer, owner.buttonParams);
    }
}
