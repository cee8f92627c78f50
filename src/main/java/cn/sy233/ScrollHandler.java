/*
 * Declares callbacks for the phases of a scroll gesture, plus a way to get the view the gesture
 * applies to.
 */
package cn.sy233;

import android.view.View;

public interface ScrollHandler {
    void onScrollStart();

    void onScrolling(float f, float f2);

    void onScrollEnd();

    void onFling(float f, float f2);

    void onScrollCancel();

    View getScrollView();
}
