/*
 * Click handler bound to one tab of a PagerSlidingTabStrip; a click moves the strip's ViewPager to
 * the tab index fixed at construction.
 */
package cn.sy233;

import android.view.View;

import cn.sy233.astuetz.PagerSlidingTabStrip;

public class TabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int index;

    public TabClickListener(PagerSlidingTabStrip tabStrip, int idx) {
        strip = tabStrip;
        index = idx;
    }

    @Override
    public void onClick(View v) {
        PagerSlidingTabStrip.getViewPager(strip).setCurrentItem(index);
    }
}
