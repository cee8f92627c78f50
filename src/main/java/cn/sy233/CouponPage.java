/*
 * One coupon tab that loads the coupons of its state page by page into a pull-to-refresh list.
 * attach registers the page's own tag with CallbackDispatcher, so the getSuccess and getError
 * replies from PayController reach it. The first attach also builds the view and starts a refresh.
 * A refresh reloads page 1 and clears the list, while load-more asks for the next page and appends
 * to it. An empty page or an error rolls the page index back. Each successful load reports the
 * total loaded so far to the CountListener.
 */
package cn.sy233;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of CouponDialog: the coupons of one state (index = couponUsedType: 0 unused, 1 used,
 * 2 expired) in a pull-to-refresh list loaded page by page. Replies come to its own tag while it is
 * attached; each load reports the count to the CountListener.
 */
public class CouponPage implements PullRefreshListener, View.OnClickListener {
	private final Activity activity;
	private final LayoutInflater inflater;
	private final int index;
	private final CountListener countListener;
	private final List<CouponModel> coupons = new ArrayList<>();
	private View view;
	private PullToRefreshLayout refreshLayout;
	private CouponAdapter adapter;
	private static final int PAGE_SIZE = 10;
	/**
	 * Page numbers start at 1, and the index is advanced before a load-more request and rolled
	 * back when that load returns nothing or fails.
	 */
	private int pageIndex = 1;
	/**
	 * Decides whether a successful reply replaces the list (refresh) or extends it (load more).
	 */
	private boolean isRefresh;
	/**
	 * Set for the life of a request, so refresh and load-more are ignored until getSuccess or
	 * getError clears it.
	 */
	private boolean isLoading;

	public CouponPage(Activity activity, LayoutInflater inflater, int index, CountListener countListener) {
		this.activity = activity;
		this.inflater = inflater;
		this.index = index;
		this.countListener = countListener;
	}

	private String getTag() {
		return "CouponPage" + index;
	}

	/** Builds the view on first use and loads the first page. */
	public void attach(ViewGroup container) {
		// Registration happens on every attach, even after the first, so a detach followed by
		// attach keeps the page receiving replies.
		CallbackDispatcher.getInstance().register(getTag(), this);
		// The view and the first load happen only once; later attaches reuse both.
		if (view == null) {
			view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233coupon_page"), container, false);
			refreshLayout = view.findViewById(ResourceUtil.getId(activity, "sy233refresh_layout"));
			refreshLayout.setRefreshListener(this);
			adapter = new CouponAdapter(activity, coupons, index);
			((ListView) view.findViewById(ResourceUtil.getId(activity, "sy233list_view"))).setAdapter(adapter);
			onRefresh();
		}
	}

	public View getView() {
		return view;
	}

	public void detach() {
		CallbackDispatcher.getInstance().unregister(getTag());
	}

	private void loadData() {
		isLoading = true;
		PayController.getInstance(activity).queryCoupons(getTag(), index, 0, PAGE_SIZE, pageIndex, "getSuccess", "getError");
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			isRefresh = true;
			pageIndex = 1;
			loadData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			isRefresh = false;
			// For example, if page 2 comes back empty, onGetSuccess sets pageIndex back to 1, so
			// the next load-more asks for page 2 again.
			pageIndex++;
			loadData();
		}
	}

	/** Retry from the error view. */
	@Override
	public void onClick(View v) {
		// Hides the error view before retrying, so it does not stay on screen during the reload.
		v.setVisibility(View.GONE);
		onRefresh();
	}

	@CallbackMethad(id = "getSuccess")
	private void onGetSuccess(CouponParser data) {
		isLoading = false;
		refreshLayout.finishLoading();
		if (isRefresh) {
			// Clearing on reply rather than on request keeps the old rows visible while a refresh
			// is in flight.
			coupons.clear();
		}
		coupons.addAll(data.couponList);
		adapter.notifyDataSetChanged();
		// This state is shown only when nothing is loaded at all; an empty later page leaves the
		// rows and only shows a toast.
		if (coupons.isEmpty()) {
			refreshLayout.showState(2);
		} else if (data.couponList.isEmpty()) {
			pageIndex--;
			Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
		}
		// The count is the number of coupons loaded so far, not the server's total.
		countListener.onCountChanged(index, coupons.size());
	}

	@CallbackMethad(id = "getError")
	private void onGetError(int code, String message) {
		isLoading = false;
		refreshLayout.finishLoading();
		// A failed load-more goes back to the last loaded page, and page 1 never drops below 1.
		if (pageIndex > 1) {
			pageIndex--;
		}
		// The retry view appears only when the list is empty; with rows on screen, an error only
		// shows a toast.
		if (coupons.isEmpty()) {
			refreshLayout.showState(3);
			refreshLayout.getStateView(3).setOnClickListener(this);
		}
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public interface CountListener {
		void onCountChanged(int index, int count);
	}
}
