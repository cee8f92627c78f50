/*
 * Drives paging for SelectCouponDialog. A pull-to-refresh restarts at page 1 and marks the result
 * to replace the list, and load-more requests the next page. Both are ignored while isLoading is
 * set, which the dialog's result callbacks clear.
 */
package cn.sy233;

class CouponRefreshListener implements PullRefreshListener {
  final SelectCouponDialog parent;

  CouponRefreshListener(SelectCouponDialog parent) {
    this.parent = parent;
  }

  @Override public void onRefresh() {
    if (!parent.isLoading) {
      parent.isLoading = true;
      parent.pageIndex = 1;
      parent.loadData();
      parent.isRefresh = true;
    }
  }

  @Override public void onLoadMore() {
    if (!parent.isLoading) {
      parent.isLoading = true;
      parent.isRefresh = false;
      parent.pageIndex++;
      parent.loadData();
    }
  }
}
