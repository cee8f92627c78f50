/*
 * Copies each animated integer into the button window's y and relays out the window, once per
 * frame of the snap-to-edge animation.
 */
package cn.sy233;

import android.animation.ValueAnimator;

/**
 * 贴边动画: 当前 y 写入悬浮球窗口位置.
 */
class FloatingYUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatingButtonHelper owner;

    FloatingYUpdateListener(FloatingButtonHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce int values, because the value is cast to Integer.
        owner.buttonParams.y = (Integer) animation.getAnimatedValue();
        owner.windowManager.updateViewLayout(owner.buttonContainer, owner.buttonParams);
    }
}
