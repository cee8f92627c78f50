/*
 * Retry handler for the record list's error state view: it reloads page 1, hides the tapped view
 * and shows a loading message until a result callback dismisses it.
 */
package cn.sy233;

import android.view.View;

class RecordRetryClickListener implements View.OnClickListener {
  final TransactionRecordDialog dialog;

  RecordRetryClickListener(TransactionRecordDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.pageIndex = 1;
    dialog.loadData();
    v.setVisibility(View.GONE);
    dialog.showLoading("加载数据中...");
  }
}
