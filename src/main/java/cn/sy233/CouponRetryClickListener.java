/*
 * Retry handler for the coupon list's error state view: it reloads from page 1, hides the tapped
 * view and shows a loading message until a result callback dismisses it.
 */
package cn.sy233;

import android.view.View;

class CouponRetryClickListener implements View.OnClickListener {
  final SelectCouponDialog dialog;

  CouponRetryClickListener(SelectCouponDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.pageIndex = 1;
    dialog.loadData();
    v.setVisibility(View.GONE);
    dialog.showLoading("加载数据中...");
  }
}
