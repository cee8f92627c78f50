/*
 * Shows the saved login history as a list of account rows, each with a name and a delete button,
 * and reports the chosen account to a listener. refresh reloads mAccoutInfos from AccountManager's
 * login history, invalidates the adapter, shows the list and sizes it to fit every row. The click
 * handler and the adapter both index that same list by position. Picking a row calls the listener
 * and then hides the list, while deleting a row removes it from the history and calls refresh
 * again.
 */
package cn.sy233;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.LoginModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: AccountListView
 * @Description: 封装账户选择
 */
public class AccountListView implements AdapterView.OnItemClickListener {

	private Context mContext;
	private AccountAdapter mAdapter;
	private ListView mListView;
	/**
	 * Snapshot of the login history that starts empty; only refresh replaces its contents, so the
	 * list shows no rows until refresh is first called.
	 */
	private List<LoginModel> mAccoutInfos;
	private OnAccountSelectListener mOnAccountSelectListener;

	public AccountListView(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
		mAdapter = new AccountAdapter();
		mAccoutInfos = new ArrayList<LoginModel>();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setOnAccountSelectListener(OnAccountSelectListener l) {
		mOnAccountSelectListener = l;
	}

	public void refresh() {
		mAccoutInfos.clear();
		mAccoutInfos.addAll(AccountManager.getInstance(mContext).getLoginHistory());
		mAdapter.notifyDataSetInvalidated();
		mListView.setVisibility(View.VISIBLE);
		// Height is fixed at 45 dp per row, the same row height createItemView uses, so every
		// account shows without scrolling; 3 accounts give 135 dp converted to pixels, and an
		// empty history gives 0.
		mListView.getLayoutParams().height = DensityUtil.dip2px(mContext, 45.0F) * mAccoutInfos.size();
	}

	public void hide() {
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnAccountSelectListener != null) {
			// position indexes mAccoutInfos, the list getView reads, so it names the tapped row;
			// the list is hidden even when no listener is set.
			mOnAccountSelectListener.onAccountSelected(mAccoutInfos.get(position));
		}
		hide();

	}

	public class AccountAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return mAccoutInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = createItemView();
				// Row views are built once and then recycled; the holder caches the two children
				// found by their fixed ids.
				view.setTag(new ItemViewHolder(view));
			}
			LoginModel info = mAccoutInfos.get(position);
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			// Rows are recycled, so the tag and listener are reset on every bind and onClick reads
			// the row's current position, not one from an earlier use.
			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(this);
			holder.nameText.setText(info.uName);
			return view;
		}

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			LoginModel model = mAccoutInfos.get(tag);
			AccountManager.getInstance(mContext).removeLoginHistory(model);
			// Reloads the history without the removed account, which also shrinks the list by one
			// row height.
			refresh();
		}

		private View createItemView() {
			RelativeLayout layout = new RelativeLayout(mContext);
			layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			TextView nameText = ViewFactory.createTextView(mContext, "", 18.0f);
			nameText.setTextColor(SdkColors.TEXT_COLOR);
			nameText.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					DensityUtil.dip2px(mContext, 45.0F));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// These ids must match ViewIds, since ItemViewHolder looks the children up by them.
			nameText.setId(ViewIds.TEXT_VIEW_ID);
			nameText.setLayoutParams(params);
			// Set after setLayoutParams but on the same params object, so the 10 dp left margin
			// still applies at layout.
			params.setMargins(DensityUtil.dip2px(mContext, 10.0F), 0, 0, 0);
			layout.addView(nameText);

			TextView deleteButton = new TextView(mContext);
			deleteButton.setId(ViewIds.DELETE_VIEW_ID);
			deleteButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "sy233delete"));
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 25.0F), DensityUtil.dip2px(mContext, 25.0F));
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
			deleteParams.setMargins(0, 0, DensityUtil.dip2px(mContext, 10.0F), 0);
			deleteButton.setLayoutParams(deleteParams);
			layout.addView(deleteButton);
			return layout;
		}
	}

	public interface OnAccountSelectListener {
		public void onAccountSelected(LoginModel info);
	}

	/**
	 * Fixed ids assigned in createItemView and read back in ItemViewHolder; both places must use
	 * these constants.
	 */
	public static class ViewIds {
		public static final int TEXT_VIEW_ID = 900;
		public static final int DELETE_VIEW_ID = 901;
	}

	public static class ItemViewHolder {
		public TextView nameText;
		public View deleteButton;

		public ItemViewHolder(View root) {
			nameText = (TextView) root.findViewById(ViewIds.TEXT_VIEW_ID);
			deleteButton = root.findViewById(ViewIds.DELETE_VIEW_ID);
		}
	}

}
