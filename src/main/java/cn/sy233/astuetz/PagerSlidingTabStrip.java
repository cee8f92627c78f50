/*
 * A horizontal tab strip that stays in step with a ViewPager. setViewPager makes the strip the
 * pager's page-change listener and builds one equal-width tab per adapter page. Scroll callbacks
 * update the position and offset that onDraw uses to slide a 3dp underline between tabs. Selection
 * recolours the tabs and snaps the line. notifyDataSetChanged reads the pager's adapter, so
 * setViewPager has to come first.
 */
package cn.sy233.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sy233.DensityUtil;
import cn.sy233.PopupColors;
import cn.sy233.TabClickListener;

/**
 * One tab per page of a ViewPager, titled by the adapter's getPageTitle. The current tab is
 * coloured and underlined; the line follows the pages while they scroll. A tab click selects its
 * page.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this call the underline is never drawn.
        setWillNotDraw(false);
        indicatorHeight = DensityUtil.dip2px(context, 3);
        indicatorPaint.setColor(PopupColors.primaryColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // setOnPageChangeListener replaces any listener the pager already had.
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the adapter, so changed titles show. */
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            int padding = DensityUtil.dip2px(getContext(), 10);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new TabClickListener(this, i));
            // A width of 0 with weight 1 splits the strip equally; for example, four tabs get a
            // quarter each.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Recolours the new tabs and puts the underline on the pager's current page.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (offset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            // Moves each edge part way towards the next tab's edge. With tab 0 at 0–100, tab 1 at
            // 100–200 and offset 0.5, the line spans 50–150.
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // ViewPager reports the left page of the pair in view, and the offset in [0,1) scrolled
        // towards the next page.
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? PopupColors.primaryColor : Color.GRAY);
        }
        this.position = position;
        // The offset is reset so the line sits exactly under the selected tab until the next
        // scroll callback.
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Static access to the pager set by setViewPager; it is null before that call.
     */
    public static ViewPager getViewPager(PagerSlidingTabStrip strip) {
        return strip.pager;
    }
}
