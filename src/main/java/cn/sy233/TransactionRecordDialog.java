/*
 * Paged list of transaction records shown inside a dialog. initView wires the list and
 * pull-to-refresh, requests page 1 at once and shows a loading message.
 * AccountManager.getTransactionRecords answers through getSuccess or getError, which append or
 * replace records, clear isLoading and roll pageIndex back on failure. RecordRefreshListener and
 * RecordRetryClickListener change the paging fields before calling loadData, and tapping a record
 * opens its TransactionDetailDialog.
 */
package cn.sy233;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecordDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
  private TransactionRecordAdapter adapter;
  private List<TransactionRecordModel> transactions;
  private ListView listView;
  PullToRefreshLayout refreshLayout;
  boolean isRefresh = false;
  /**
   * Ten records per request, so load-more fetches the next ten.
   */
  protected int pageSize = 10;

  protected int pageIndex = 1;
  boolean isLoading = false;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    DialogContentView contentView = new DialogContentView(inflater.getContext());
    // initContentView must run before initView, because initView finds the list and the refresh
    // layout by id through findViewById.
    initContentView(contentView);
    initView(inflater.getContext());
    return contentView;
  }

  @Override
  public String getDialogTag() {
    return "RecordDialog";
  }

  public void initView(Context context){
    // The ids come from GiftPopupView.GiftIdConstants, so the content view must contain views with
    // those ids.
    listView = (ListView) findViewById(GiftPopupView.GiftIdConstants.listId);
    refreshLayout = (PullToRefreshLayout) findViewById(GiftPopupView.GiftIdConstants.refreshId);
    refreshLayout.setRefreshListener(new RecordRefreshListener(this));
    // A new list is made each time initView runs; it is shared with the adapter, and the callbacks
    // change it in place.
    transactions = new ArrayList<>();

    adapter = new TransactionRecordAdapter(context, transactions);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // The first page is requested at once, and whichever callback answers dismisses the loading
    // message.
    loadData();
    showLoading("加载数据中...");
  }

  final void loadData() {
    AccountManager.getInstance(activity).getTransactionRecords(getDialogTag(), pageSize, pageIndex, "getSuccess", "getError");
  }

  @CallbackMethad(id = "getSuccess") private void onGetSuccess(TransactionRecordParse parse) {
    isLoading = false;
    dismissLoading();
    refreshLayout.finishLoading();
    // A non-empty page is appended, after clearing on a refresh, and the rows slide in from the
    // right over 300 ms, each row starting 90 ms after the one before.
    if (parse.itemList != null && parse.itemList.size() > 0) {
      if (isRefresh) {
        transactions.clear();
      }
      transactions.addAll(parse.itemList);

      TranslateAnimation translateAnimation =
          new TranslateAnimation(listView.getWidth(), 0, 0, 0);
      translateAnimation.setDuration(300);

      LayoutAnimationController layoutAnimationController =
          new LayoutAnimationController(translateAnimation, 0.3f);
      layoutAnimationController.setOrder(layoutAnimationController.ORDER_NORMAL);

      listView.setLayoutAnimation(layoutAnimationController);
      adapter.notifyDataSetChanged();
    } else {
      // On an empty result, state view 2 is shown when there are no records. Otherwise a "no more"
      // toast appears and the existing records stay.
      if (transactions.size() == 0) {
        refreshLayout.showState(2);
      } else {
        if (parse.itemList == null || parse.itemList.size() == 0) {
          Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
        }
      }
    }
    Logger.log("getSuccess");
  }
  @CallbackMethad(id = "getError") private void onGetError(Object... args) {
    isLoading = false;
    dismissLoading();
    refreshLayout.finishLoading();
    // Undoes the load-more increment so the failed page is requested again; page 1 never drops
    // below 1.
    if (pageIndex > 1) pageIndex--;
    // The retry view 3 appears only when the list is empty, so earlier pages stay visible after a
    // failed load-more.
    if (transactions.size() == 0) {
      refreshLayout.showState(3);
      refreshLayout.getStateView(3).setOnClickListener(new RecordRetryClickListener(this));
    }
    String message = args[1].toString();
    showToast(message);
  }
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // There is no header row here, so position indexes transactions directly.
    TransactionRecordModel record = transactions.get(position);
    TransactionDetailDialog transactionDetailDialog = TransactionDetailDialog.newInstance(record);
    transactionDetailDialog.show(getFragmentManager(), "TransactionDetailDialog");
  }
}
