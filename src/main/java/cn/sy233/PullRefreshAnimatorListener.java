package cn.sy233;

import android.animation.ValueAnimator;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class PullRefreshAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final int direction;
    final int targetHeight;
    final PullToRefreshLayout.a finishCallback;
    final PullToRefreshLayout layout;

    public PullRefreshAnimatorListener(PullToRefreshLayout pullToRefreshLayout, int direction, int targetHeight, PullToRefreshLayout.a finishCallback) {
        this.layout = pullToRefreshLayout;
        this.direction = direction;
        this.targetHeight = targetHeight;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        // 10 为头部动画，否则为底部
        if (direction == 10) {
            PullToRefreshLayout.b(layout).d().getLayoutParams().height = intValue;
            PullToRefreshLayout.d(layout).setTranslationY(intValue);
            if (targetHeight == 0) {
                PullToRefreshLayout.b(layout).b(intValue, PullToRefreshLayout.d());
            } else {
                PullToRefreshLayout.b(layout).a(intValue, PullToRefreshLayout.e());
            }
        } else {
            PullToRefreshLayout.c(layout).d().getLayoutParams().height = intValue;
            PullToRefreshLayout.d(layout).setTranslationY(-intValue);
            if (targetHeight == 0) {
                PullToRefreshLayout.c(layout).b(intValue, PullToRefreshLayout.d());
            } else {
                PullToRefreshLayout.c(layout).a(intValue, PullToRefreshLayout.f());
            }
        }
        if (intValue == targetHeight && finishCallback != null) {
            finishCallback.a();
        }
        layout.requestLayout();
    }
}
