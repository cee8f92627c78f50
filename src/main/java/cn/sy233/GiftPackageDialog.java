/*
 * Shows the gift list in a pop-up. Load and claim requests go out through GiftManager tagged with
 * this dialog, and their results come back to the methods tagged with the matching ids. Those
 * methods stop the loading indicators and refresh the adapter over the shared gifts list. A
 * message line placed above the list shows codes and the empty and error states, and
 * ShowStateListener is told of every resume and pause.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包: 打开时拉取当前子账号的礼包, 点击未领取的礼包领取, 礼包码显示在列表和提示条上.
 * 提示条点击后隐藏并重新拉取.
 */
public class GiftPackageDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, PullRefreshListener {
	boolean started, visible;
	/**
	 * Built with this dialog; its onOpen and onClose are called from onResume and onPause.
	 */
	private final ShowStateListener stateListener = new ShowStateListener(this);
	private final List<GiftParser.Gift> gifts = new ArrayList<>();
	private GiftAdapter adapter;
	private PullToRefreshLayout refreshLayout;
	private TextView messageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new GiftPopupView(inflater.getContext());
		initContentView(view);
		messageView = ViewFactory.createTextView(activity, "", 14f);
		messageView.setTextColor(PopupColors.primaryColor);
		messageView.setOnClickListener(new GiftReloadClickListener(this));
		setMessage("");
		((ViewGroup) findViewById(CONTENT_VIEW_ID)).addView(messageView, 1);
		refreshLayout = (PullToRefreshLayout) findViewById(GiftPopupView.GiftIdConstants.refreshId);
		refreshLayout.setRefreshListener(this);
		ListView listView = (ListView) findViewById(GiftPopupView.GiftIdConstants.listId);
		adapter = new GiftAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		stateListener.onOpen();
	}

	@Override
	public void onPause() {
		super.onPause();
		stateListener.onClose();
	}

	@Override
	public String getDialogTag() {
		return "GiftPackageDialog";
	}

	/** 拉取当前子账号的礼包 */
	static void loadGifts(GiftPackageDialog dialog) {
		// The loading dialog is dismissed, and the pull refresh ended, by either onGiftsSuccess or
		// onGiftsError.
		dialog.showLoading("加载数据中...");
		GiftManager.getInstance(dialog.activity).queryGifts(dialog.getDialogTag(),
				dialog.getUserInfo().getCurrentSubAccount().id, "getGiftsSuccess", "getGiftsError");
	}

	void setMessage(String message) {
		messageView.setText(message);
		// An empty text hides the line entirely.
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		loadGifts(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiftParser.Gift gift = gifts.get(position);
		// An empty code marks a gift not yet taken. The list position travels with the request and
		// comes back in onReceiveSuccess.
		if (TextUtils.isEmpty(gift.code)) {
			showLoading("领取中...");
			GiftManager.getInstance(activity).receiveGift(getDialogTag(), gift.id,
					getUserInfo().getCurrentSubAccount().id, position, "receiveSuccess", "receiveError");
		} else {
			setMessage("礼包码: " + gift.code);
		}
	}

	@CallbackMethad(id = "getGiftsSuccess")
	private void onGiftsSuccess(List<GiftParser.Gift> list) {
		dismissLoading();
		refreshLayout.finishLoading();
		gifts.clear();
		gifts.addAll(list);
		adapter.notifyDataSetChanged();
		// A non-empty result leaves any earlier message as it was.
		if (gifts.isEmpty()) {
			setMessage("暂无礼包");
		}
	}

	@CallbackMethad(id = "getGiftsError")
	private void onGiftsError() {
		dismissLoading();
		refreshLayout.finishLoading();
		setMessage("礼包加载失败, 点击重试");
	}

	@CallbackMethad(id = "receiveSuccess")
	private void onReceiveSuccess(GiftCode giftCode, int index) {
		dismissLoading();
		// The index is the position from the click, so this relies on the list order not changing
		// while the claim is pending.
		GiftParser.Gift gift = gifts.get(index);
		gift.code = giftCode.code;
		// The remaining count is lowered locally instead of being reloaded.
		gift.remain--;
		adapter.notifyDataSetChanged();
		setMessage("礼包码: " + giftCode.code);
	}

	@CallbackMethad(id = "receiveError")
	private void onReceiveError(int code, String message) {
		dismissLoading();
		showToast(message);
	}

	private class GiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gifts.size();
		}

		@Override
		public Object getItem(int position) {
			return gifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new GiftItemView(activity);
			}
			// The row's views are looked up again on every bind; nothing is cached on the row.
			GiftItemView.GiftItemViews views = new GiftItemView.GiftItemViews(convertView);
			GiftParser.Gift gift = gifts.get(position);
			views.title.setText(gift.name);
			views.subtitle.setText(gift.content);
			// Unclaimed rows show the remaining count, and claimed rows show the code itself.
			views.value.setText(TextUtils.isEmpty(gift.code) ? "领取 (剩" + gift.remain + ")" : gift.code);
			return convertView;
		}
	}
}
