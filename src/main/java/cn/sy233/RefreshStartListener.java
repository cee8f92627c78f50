/*
 * When the pull-to-refresh header animation ends, marks the layout as refreshing, calls its
 * refresh listener if one is set, and switches the header to its loading view.
 */
package cn.sy233;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class RefreshStartListener implements PullToRefreshLayout.AnimationEndListener {
    final PullToRefreshLayout layout;

    public RefreshStartListener(PullToRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd() {
        PullToRefreshLayout.setRefreshing(this.layout, true);
        if (PullToRefreshLayout.getRefreshListener(this.layout) != null) {
            PullToRefreshLayout.getRefreshListener(this.layout).onRefresh();
        }
        PullToRefreshLayout.getHeader(this.layout).showLoading();
    }
}
