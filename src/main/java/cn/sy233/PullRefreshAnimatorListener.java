/*
 * Per-frame listener for a pull-to-refresh height animation. Each animated integer becomes the
 * header or footer height and the content offset. When targetHeight is 0 the panel is closing, so
 * the view's onClose receives the fade height. Otherwise onPull receives the refresh or load-more
 * height. finishCallback runs on the frame that reaches the target, and every frame ends with
 * requestLayout so the new height is laid out.
 */
package cn.sy233;

import android.animation.ValueAnimator;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class PullRefreshAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final int direction;
    final int targetHeight;
    final PullToRefreshLayout.AnimationEndListener finishCallback;
    final PullToRefreshLayout layout;

    public PullRefreshAnimatorListener(PullToRefreshLayout pullToRefreshLayout, int direction, int targetHeight, PullToRefreshLayout.AnimationEndListener finishCallback) {
        this.layout = pullToRefreshLayout;
        this.direction = direction;
        this.targetHeight = targetHeight;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        // HEADER 为头部动画，否则为底部
        if (direction == PullToRefreshLayout.HEADER) {
            PullToRefreshLayout.getHeader(layout).getView().getLayoutParams().height = intValue;
            // The header pushes the content down by its own height.
            PullToRefreshLayout.getContent(layout).setTranslationY(intValue);
            if (targetHeight == 0) {
                PullToRefreshLayout.getHeader(layout).onClose(intValue, PullToRefreshLayout.getFadeHeight());
            } else {
                PullToRefreshLayout.getHeader(layout).onPull(intValue, PullToRefreshLayout.getRefreshHeight());
            }
        } else {
            PullToRefreshLayout.getFooter(layout).getView().getLayoutParams().height = intValue;
            // The footer moves the content up, so the offset is negated. For example, a value of
            // 120 shifts the content by -120.
            PullToRefreshLayout.getContent(layout).setTranslationY(-intValue);
            if (targetHeight == 0) {
                PullToRefreshLayout.getFooter(layout).onClose(intValue, PullToRefreshLayout.getFadeHeight());
            } else {
                PullToRefreshLayout.getFooter(layout).onPull(intValue, PullToRefreshLayout.getLoadMoreHeight());
            }
        }
        // The comparison is exact, so finishCallback runs only on a frame whose value equals
        // targetHeight, and only if a callback was given.
        if (intValue == targetHeight && finishCallback != null) {
            finishCallback.onAnimationEnd();
        }
        layout.requestLayout();
    }
}
