/*
 * Tells a drag of the floating button apart from a tap. The down event records the finger and
 * window positions, moves beyond the touch slop shift the button window by the finger's offset,
 * and the up or cancel event chooses between removal and snapping to the edge. The listener shares
 * FloatingButtonHelper's handler, layout params and window manager, so pending hide or snap
 * messages are dropped before a drag starts.
 */
package cn.sy233;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 悬浮球拖动: 拖动时显示移除区域, 松手落在移除区域上则移除悬浮球, 否则贴边.
 * 没有拖动时返回 false, 点击照常打开用户中心.
 */
class FloatingTouchListener implements View.OnTouchListener {
    final FloatingButtonHelper owner;
    final View overlayView;
    final Activity activity;
    /**
     * Raw screen coordinates of the down event and the window position at that moment; every move
     * is computed relative to these.
     */
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    FloatingTouchListener(FloatingButtonHelper owner, View overlayView, Activity activity) {
        this.owner = owner;
        this.overlayView = overlayView;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = owner.buttonParams.x;
                startY = owner.buttonParams.y;
                dragging = false;
                // 取消待执行的半隐藏和贴边, 整球显示
                owner.handler.removeMessages(FloatingButtonHelper.MSG_DELAY_SHOW);
                owner.handler.removeMessages(FloatingButtonHelper.MSG_SNAP);
                owner.floatLayout.setTranslationX(0);
                owner.floatLayout.setTranslationY(0);
                owner.floatLayout.setAlpha(1f);
                // Returning false lets the view still receive the press and a later click.
                return false;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
                // Until the finger moves the slop distance on an axis, the gesture may still be a
                // tap. Once dragging is set it stays set until the next down event, so small moves
                // later in a drag still move the button.
                if (!dragging && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    return false;
                }
                dragging = true;
                owner.hiddenButton.setVisibility(View.VISIBLE);
                // Example: a window at (0, 300) and a finger moved 40 right and 25 up give (40,
                // 275).
                owner.buttonParams.x = startX + dx;
                owner.buttonParams.y = startY + dy;
                owner.windowManager.updateViewLayout(owner.buttonContainer, owner.buttonParams);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                // Clears the pressed state so the view does not stay drawn as pressed after a
                // drag.
                v.setPressed(false);
                owner.hiddenButton.setVisibility(View.INVISIBLE);
                if (owner.isOverlapping(owner.buttonParams, owner.hiddenParams)) {
                    owner.removeFloatingButton();
                } else {
                    owner.animateToEdge();
                }
                return true;
            default:
                return false;
        }
    }
}
