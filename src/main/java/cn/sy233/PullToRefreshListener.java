package cn.sy233;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class PullToRefreshListener implements PullToRefreshLayout.a {
    final PullToRefreshLayout layout;

    public PullToRefreshListener(PullToRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void a() {
        PullToRefreshLayout.a(this.layout, true);
        // The layout's listener may be absent. The null check skips only that call, and the last
        // step still runs.
        if (PullToRefreshLayout.a(this.layout) != null) {
            PullToRefreshLayout.a(this.layout).onRefresh();
        }
        PullToRefreshLayout.b(this.layout).b();
    }
}
