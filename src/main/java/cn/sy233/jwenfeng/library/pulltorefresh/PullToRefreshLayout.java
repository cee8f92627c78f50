package cn.sy233.jwenfeng.library.pulltorefresh;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sy233.DensityUtil;
import cn.sy233.LoadMoreStartListener;
import cn.sy233.PullRefreshAnimatorListener;
import cn.sy233.PullRefreshListener;
import cn.sy233.PullResetListener;
import cn.sy233.RefreshStartListener;

/**
 * Wraps one content view (a list). Pulling it down past the header height refreshes, pulling it up
 * past the footer height loads more; finishLoading() closes both once the reply is in. showState(2) /
 * showState(3) show the empty / error view over the content until the next finishLoading().
 */
public class PullToRefreshLayout extends FrameLayout implements TypeEvaluator<Integer> {
    /** Direction of the header; any other value is the footer (PullRefreshAnimatorListener). */
    public static final int HEADER = 10;
    private static final int FOOTER = 11;
    /** Height of header and footer while loading, in px. */
    private static int height;

    private final PullView header;
    private final PullView footer;
    private final SparseArray<View> stateViews = new SparseArray<>();
    private final int touchSlop;
    private PullRefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int dragDirection;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        height = DensityUtil.dip2px(context, 50);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new PullView(context, "下拉刷新", "释放刷新", "正在刷新...");
        footer = new PullView(context, "上拉加载更多", "释放加载更多", "正在加载...");
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    public void setRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the view of a state: 2 empty, 3 error. */
    public void showState(int state) {
        getStateView(state).setVisibility(VISIBLE);
    }

    public View getStateView(int state) {
        View view = stateViews.get(state);
        if (view == null) {
            TextView text = new TextView(getContext());
            text.setText(state == 3 ? "加载失败，点击重试" : "暂无数据");
            text.setTextSize(16);
            text.setTextColor(Color.GRAY);
            int padding = DensityUtil.dip2px(getContext(), 20);
            text.setPadding(padding, padding, padding, padding);
            text.setVisibility(GONE);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            stateViews.put(state, text);
            view = text;
        }
        return view;
    }

    /** Ends a refresh or load-more: hides the state views and closes the open header or footer. */
    public void finishLoading() {
        for (int i = 0; i < stateViews.size(); i++) {
            stateViews.valueAt(i).setVisibility(GONE);
        }
        if (refreshing) {
            animate(HEADER, header.getLayoutParams().height, 0, new PullResetListener(this, HEADER));
        }
        if (loadingMore) {
            animate(FOOTER, footer.getLayoutParams().height, 0, new PullResetListener(this, FOOTER));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragDirection != 0 || startDrag(dy)) {
                    // Half the finger's way, at most twice the loading height.
                    int h = Math.min(Math.max(0, (int) (dragDirection == HEADER ? dy : -dy) / 2), 2 * height);
                    PullView view = dragDirection == HEADER ? header : footer;
                    view.getLayoutParams().height = h;
                    getContent(this).setTranslationY(dragDirection == HEADER ? h : -h);
                    view.onPull(h, height);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return true;
    }

    /** A drag starts past the touch slop, down at the top of the content, up at its bottom. */
    private boolean startDrag(float dy) {
        if (refreshing || loadingMore) {
            return false;
        }
        if (dy > touchSlop && !getContent(this).canScrollVertically(-1)) {
            dragDirection = HEADER;
        } else if (dy < -touchSlop && !getContent(this).canScrollVertically(1)) {
            dragDirection = FOOTER;
        }
        return dragDirection != 0;
    }

    /** Past the loading height the view settles there and loads; short of it, it closes. */
    private void release() {
        if (dragDirection == HEADER) {
            int h = header.getLayoutParams().height;
            if (h > height) {
                animate(HEADER, h, height, new RefreshStartListener(this));
            } else {
                animate(HEADER, h, 0, new PullResetListener(this, HEADER));
            }
        } else if (dragDirection == FOOTER) {
            int h = footer.getLayoutParams().height;
            if (h > height) {
                animate(FOOTER, h, height, new LoadMoreStartListener(this));
            } else {
                animate(FOOTER, h, 0, new PullResetListener(this, FOOTER));
            }
        }
        dragDirection = 0;
    }

    private void animate(int direction, int from, int to, AnimationEndListener finish) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setEvaluator(this);
        animator.setDuration(200);
        animator.addUpdateListener(new PullRefreshAnimatorListener(this, direction, to, finish));
        animator.start();
    }

    /** Reaches the end value only at the end, so the finish callback runs once. */
    @Override
    public Integer evaluate(float fraction, Integer from, Integer to) {
        return from + (int) (fraction * (to - from));
    }

    public static void setRefreshing(PullToRefreshLayout layout, boolean refreshing) {
        layout.refreshing = refreshing;
    }

    public static void setLoadingMore(PullToRefreshLayout layout, boolean loadingMore) {
        layout.loadingMore = loadingMore;
    }

    public static PullRefreshListener getRefreshListener(PullToRefreshLayout layout) {
        return layout.listener;
    }

    public static PullView getHeader(PullToRefreshLayout layout) {
        return layout.header;
    }

    public static PullView getFooter(PullToRefreshLayout layout) {
        return layout.footer;
    }

    /** The content: the child that is not header, footer or a state view. */
    public static View getContent(PullToRefreshLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child != layout.header && child != layout.footer && layout.stateViews.indexOfValue(child) < 0) {
                return child;
            }
        }
        return null;
    }

    /** Height over which a closing header or footer fades. */
    public static int getFadeHeight() {
        return height;
    }

    /** Header height at which a release refreshes. */
    public static int getRefreshHeight() {
        return height;
    }

    /** Footer height at which a release loads more. */
    public static int getLoadMoreHeight() {
        return height;
    }

    /** Called when an animation reaches its end value. */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /** Header or footer: its text follows the pull, then the loading state. */
    public static class PullView extends TextView {
        private final String[] texts;

        PullView(Context context, String... texts) {
            super(context);
            this.texts = texts;
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            reset();
        }

        /** Opening, v of max px. */
        public void onPull(int v, int max) {
            setAlpha(1f);
            setText(texts[v > max ? 1 : 0]);
        }

        /** Closing, v of max px. */
        public void onClose(int v, int max) {
            setAlpha(Math.min(1f, (float) v / max));
        }

        public void showLoading() {
            setText(texts[2]);
        }

        public void reset() {
            setAlpha(1f);
            setText(texts[0]);
        }

        public View getView() {
            return this;
        }
    }
}
