/*
 * Coupon picker shown as a dialog: a pull-to-refresh list of coupons under a "no coupon" header
 * row. It starts with the list handed to the constructor, and this class calls loadData only from
 * CouponRefreshListener and CouponRetryClickListener, which set pageIndex, isRefresh and isLoading
 * first. PayController.queryCoupons answers through the getSuccess and getError callbacks, which
 * append to or replace the shared coupons list and clear isLoading. Picking a row dispatches
 * "onCouponSelect" to GameChargeDialog with the chosen CouponModel, or with one marked isNull for
 * the header, then closes the dialog.
 */
package cn.sy233;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
  private static String ARG_KEY = "data1";
  private ListView listView;
  protected int pageSize = 100;
  /**
   * 1-based page number. Load-more raises it, onGetError undoes that raise, and a refresh or retry
   * resets it to 1.
   */
  protected int pageIndex = 1;
  /**
   * When true, the next non-empty page replaces the list instead of being appended.
   */
  boolean isRefresh = false;
  /**
   * Blocks overlapping refresh and load-more requests; the refresh listener sets it, and both
   * result callbacks clear it.
   */
  boolean isLoading = false;
  /**
   * The adapter holds this same list, so it is changed in place. When it comes from the
   * constructor it is the caller's own list, so clearing or appending here changes the caller's
   * list too.
   */
  private List<CouponModel> coupons;
  private CouponAdapter couponAdapter;
  private PullToRefreshLayout refreshLayout;

  public SelectCouponDialog() {
  }

  /**
   * When the system re-creates the fragment it uses the no-argument constructor, so coupons then
   * starts empty.
   */
  public SelectCouponDialog(List<CouponModel> lastCouponList) {
    this.coupons = lastCouponList;
  }

  public static SelectCouponDialog newInstance(int index, List<CouponModel> lastCouponList) {
    SelectCouponDialog dialog = new SelectCouponDialog(lastCouponList);

    Bundle args = new Bundle();
    args.putInt(ARG_KEY, index);
    dialog.setArguments(args);
    return dialog;
  }
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233dialog_select_coupon"), null);
    initContentView(rootView);
    setTitle("选择优惠券");
    initView(inflater.getContext());
    return rootView;
  }

  @Override public String getDialogTag() {
    return "SelectCouponListDialog";
  }

  private void initView(Context context) {
    refreshLayout = (PullToRefreshLayout) findViewByName("sy233refresh_layout");
    listView = (ListView) findViewByName("sy233list_view");
    listView.setBackgroundColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "sy233bg")));
    refreshLayout.setRefreshListener(new CouponRefreshListener(this));

    // With no list given, an empty one is created so the adapter and callbacks always have a list
    // to use.
    if (coupons == null) {
      coupons = new ArrayList<>();
    }
    couponAdapter = new CouponAdapter(context, coupons, 3);
    listView.setAdapter(couponAdapter);
    TextView textView = new TextView(activity);
    AbsListView.LayoutParams layoutParams;
    layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    FrameLayout frameLayout = new FrameLayout(activity);
    textView.setLayoutParams(layoutParams);
    textView.setGravity(Gravity.CENTER);
    textView.setPadding(DensityUtil.dpToPx(activity, 10), DensityUtil.dpToPx(activity, 10), DensityUtil.dpToPx(activity, 10), DensityUtil.dpToPx(activity, 10));
    textView.setText("不使用优惠券");
    textView.setTextSize(16);
    textView.setBackgroundDrawable(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "sy233no_select_coupon_bg")));
    frameLayout.addView(textView);
    // The header takes position 0, which shifts every coupon row by one in onItemClick.
    listView.addHeaderView(frameLayout);
    listView.setOnItemClickListener(this);
  }

  final void loadData() {
    PayController.getInstance(activity).queryCoupons(getDialogTag(), 0, 5000, pageSize, pageIndex, "getSuccess", "getError");
  }

  @CallbackMethad(id = "getSuccess") private void onGetSuccess(CouponParser data) {
    isLoading = false;
    dismissLoading();
    refreshLayout.finishLoading();
    // A non-empty page is appended, after clearing on a refresh. Each row then slides in from
    // listView.getWidth() pixels to the right over 300 ms, each row starting 0.3 × 300 = 90 ms
    // after the one before it.
    if (data.couponList != null && data.couponList.size() > 0) {
      if (isRefresh) {
        coupons.clear();
      }
      coupons.addAll(data.couponList);
      TranslateAnimation translateAnimation =
          new TranslateAnimation(listView.getWidth(), 0, 0, 0);
      translateAnimation.setDuration(300);

      LayoutAnimationController layoutAnimationController =
          new LayoutAnimationController(translateAnimation, 0.3f);
      layoutAnimationController.setOrder(layoutAnimationController.ORDER_NORMAL);

      listView.setLayoutAnimation(layoutAnimationController);
      couponAdapter.notifyDataSetChanged();
    } else {
      // On an empty page, state view 2 is shown if nothing is listed. Otherwise the user has paged
      // past the end, a "no more" toast appears, and an empty refresh leaves the old coupons in
      // place. pageIndex is not rolled back here, unlike in onGetError.
      if (coupons.size() == 0) {
        refreshLayout.showState(2);
      } else {
        if (data.couponList == null || data.couponList.size() == 0) {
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
    // Undoes the load-more increment so the same page is asked for again. For example, load-more
    // from page 2 requests page 3, the request fails, and pageIndex returns to 2; page 1 stays at
    // 1.
    if (pageIndex > 1) pageIndex--;
    // The retry view 3 appears only when nothing is listed; otherwise the old rows stay and only
    // the toast is shown.
    if (coupons.size() == 0) {
      refreshLayout.showState(3);
      refreshLayout.getStateView(3).setOnClickListener(new CouponRetryClickListener(this));
    }
    // args[1] carries the message; toString accepts any non-null type there.
    String message = args[1].toString();
    showToast(message);
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position 0 is the "no coupon" header row
    if(position == 0){
      // A fresh model with isNull set tells the receiver that no coupon was chosen.
      CouponModel model = new CouponModel();
      model.isNull = true;
      CallbackDispatcher.getInstance().dispatch("onCouponSelect", "GameChargeDialog", true, model);
    } else {
      // position - 1 skips the header, so position 1 maps to coupons.get(0).
      CallbackDispatcher.getInstance().dispatch("onCouponSelect", "GameChargeDialog", true, coupons.get(position - 1));
    }
    dismiss();
  }
}
