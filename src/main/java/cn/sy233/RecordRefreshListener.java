/*
 * Drives paging for TransactionRecordDialog. Pull-to-refresh restarts at page 1 and marks the
 * result to replace the list, and load-more advances pageIndex. Both are skipped while isLoading
 * is set, which the dialog's callbacks clear.
 */
package cn.sy233;

class RecordRefreshListener implements PullRefreshListener {
  final TransactionRecordDialog dialog;

  RecordRefreshListener(TransactionRecordDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onRefresh() {
    if (!dialog.isLoading) {
      dialog.isLoading = true;
      dialog.pageIndex = 1;
      dialog.loadData();
      dialog.isRefresh = true;
    }
  }

  @Override public void onLoadMore() {
    if (!dialog.isLoading) {
      dialog.isLoading = true;
      dialog.isRefresh = false;
      dialog.pageIndex++;
      dialog.loadData();
    }
  }
}
