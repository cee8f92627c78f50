package cn.sy233;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class RefreshListener implements PullToRefreshLayout.a {
   final PullToRefreshLayout layout;

   public RefreshListener(PullToRefreshLayout pullToRefreshLayout) {
      layout = pullToRefreshLayout;
   }

   public void a() {
      PullToRefreshLayout.b(layout, true);
      // a(layout) can return null, so onLoadMore() on it is skipped in that case. c(layout) is used
      // unconditionally.
      if (PullToRefreshLayout.a(layout) != null) {
         PullToRefreshLayout.a(RefreshListener.this.layout).onLoadMore();
      }

      PullToRefreshLayout.c(RefreshListener.this.layout).b();
   }
}
