package cn.sy233;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class LoadMoreStartListener implements PullToRefreshLayout.AnimationEndListener {
   final PullToRefreshLayout layout;

   public LoadMoreStartListener(PullToRefreshLayout pullToRefreshLayout) {
      layout = pullToRefreshLayout;
   }

   public void onAnimationEnd() {
      PullToRefreshLayout.setLoadingMore(layout, true);
      // getRefreshListener(layout) can return null, so onLoadMore() on it is skipped in that case.
      // getFooter(layout) is used unconditionally.
      if (PullToRefreshLayout.getRefreshListener(layout) != null) {
         PullToRefreshLayout.getRefreshListener(LoadMoreStartListener.this.layout).onLoadMore();
      }

      PullToRefreshLayout.getFooter(LoadMoreStartListener.this.layout).showLoading();
   }
}
