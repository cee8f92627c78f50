/*
 * Lists the user's sub accounts in a grid and lets the user pick one to enter the game or create
 * another. When opened from login, it first runs AccountManager's login and fills the grid in the
 * success callback; onResume also fills it from AccountManager's stored sub accounts. The accounts
 * list is shared by the dialog and its adapter, with an add tile appended at the end. A tap on a
 * real account opens an operator dialog handled by SubAccountOptionListener, and a tap on the add
 * tile opens CreateSubAccountDialog.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.usercenter.model.UserInfo.SubAccount;

import java.util.ArrayList;
import java.util.List;

public class SubAccountDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	private static final String argKey = "data1";
	/**
	 * Package-visible because SubAccountOptionListener reads it. It is set from the arguments in
	 * onCreateView.
	 */
	boolean fromLogin = false;

	public static SubAccountDialog newInstance(boolean fromLogin) {
		SubAccountDialog dialog = new SubAccountDialog();
		Bundle args = new Bundle();
		args.putBoolean(argKey, fromLogin);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before initViews, which uses it to decide whether to start a login.
		this.fromLogin = getArguments().getBoolean(argKey);
		int layoutId = ResourceUtil.getLayoutId(activity, "sy233activity_sub_account");
		// Created before initViews because the adapter's getCount reads accounts as soon as the
		// grid is bound.
		accounts = new ArrayList<>();
		View rootView = inflater.inflate(layoutId, null);
		initContentView(rootView);
		setTitle("选择小号进入游戏");
		initViews();
		return rootView;
	}

	@Override
	public String getDialogTag() {
		return "SubAccountDialog";
	}

	public void initViews() {
		accountGrid = (GridView) findViewById(ResourceUtil.getId(activity, "gv_sub_account"));
		accountAdapter = new SubAccountAdapter();
		accountGrid.setAdapter(accountAdapter);
		accountGrid.setOnItemClickListener(this);
		findViewById(ResourceUtil.getId(activity, "about"))
				.setOnClickListener(new SubAccountRuleListener(this));
		if (fromLogin) {
			showLoading("加载数据中...");
			// The last two arguments match the @CallbackMethad ids on onLoginSuccess and onLoginError
			// below.
			AccountManager.getInstance(activity).login(getDialogTag(), getUserInfo().loginModel, "loginSuccess",
					"loginError");
		}
	}

	@CallbackMethad(id = "loginSuccess")
	private void onLoginSuccess(Object... args) {
		dismissLoading();
		loadAccounts();
	}

	@CallbackMethad(id = "loginError")
	private void onLoginError(Object... args) {
		dismissLoading();
		// args[1] is shown as the message, so the error callback must pass at least two arguments.
		Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Refilled on every resume so the grid reflects AccountManager's current list.
		loadAccounts();
	}

	private List<UserInfo.SubAccount> accounts;

	private void loadAccounts() {
		// The list object is kept and refilled in place because the adapter reads the same field.
		if (accounts == null)
			accounts = new ArrayList<>();
		else {
			accounts.clear();
		}
		List<SubAccount> list = AccountManager.getInstance(activity).getSubAccounts();
		// When AccountManager returns null the grid stays empty, with no add tile.
		if (list != null) {
			for (SubAccount account : list) {
				accounts.add(account);
			}
			// Append the "add" tile while there is room for more sub accounts.
			if (accounts.size() < 10) {
				SubAccount addButton = new SubAccount();
				addButton.isAddButton = true;
				accounts.add(addButton);
			}
		}
		accountAdapter.notifyDataSetInvalidated();
	}

	private BaseAdapter accountAdapter;
	private GridView accountGrid;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes accounts directly, and the add tile is recognised by its isAddButton
		// flag.
		UserInfo.SubAccount subInfo = accounts.get(position);
		if (!subInfo.isAddButton) {
			if (subInfo.isAvailable()) {
				Spanned message = Html.fromHtml(String.format(nicknameFormat, subInfo.nickname));
				DialogUtils
						.createOperatorDialog(activity, message, "修改昵称", "登录游戏",
								new SubAccountOptionListener(this, subInfo))
						.show();
			} else {
				showToast("当前小号正在出售，如需登录请取消出售");
			}
		} else {
			if (this.accounts.size() > 10) {
				showToast("已超过小号最大限制");
			} else {
				new CreateSubAccountDialog().show(getFragmentManager(), "CreateSubAccount");
			}
		}
	}

	@Override
	public void onDialogClose(boolean isBack) {
		super.onDialogClose(isBack);
		if (!fromLogin) {
			// Any close, by back or by the close button, reports a failed login with code -2 unless the dialog
			// was opened from login.
			LoginCallbackManager.getInstance().onLoginFailed(-2,"取消登录");
		}
	}

	/**
	 * Parsed as HTML in onItemClick; %1$s takes the nickname, which is shown in the given colour.
	 */
	private static String nicknameFormat = "操作小号<font color='#20c2cc'> %1$s</font>";

	public class SubAccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return accounts.size();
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
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				convertView = View.inflate(themedContext, ResourceUtil.getLayoutId(activity, "sy233item_subaccount"),
						null);
				convertView.setTag(new SubAccountViewHolder(convertView));
			}
			// Views are reused through the holder stored in the tag. The add-tile branch leaves
			// the selected and enabled state as the recycled view had them.
			SubAccountViewHolder viewHolder = (SubAccountViewHolder) convertView.getTag();
			SubAccount account = accounts.get(position);
			if (!account.isAddButton) {
				if (account.isDefault) {
					viewHolder.background.setSelected(true);
				} else {
					viewHolder.background.setSelected(false);
				}
				viewHolder.nameText.setText(account.nickname);
				viewHolder.background.setBackgroundResource(
						ResourceUtil.getDrawableId(activity, "sy233sub_account_select"));
				viewHolder.nameText.setVisibility(View.VISIBLE);
				viewHolder.addLayout.setVisibility(View.GONE);
				// Made visible here so that status 3 in bindAccountState, which only swaps the
				// image, still shows the icon.
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
				bindAccountState(account, viewHolder);
			} else {
				viewHolder.background.setBackgroundResource(
						ResourceUtil.getDrawableId(activity, "sy233sub_account_add_bg"));
				viewHolder.nameText.setVisibility(View.GONE);
				viewHolder.addLayout.setVisibility(View.VISIBLE);
				viewHolder.stateIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

		private void bindAccountState(SubAccount account, SubAccountViewHolder viewHolder) {
			// Statuses 1 and 2 keep the tile enabled, while 3 and any other value disable it. Only
			// 2 and 3 show an icon.
			switch (account.status) {
			case 1:
				viewHolder.background.setEnabled(true);
				viewHolder.stateIcon.setVisibility(View.GONE);
				break;
			case 2:
				viewHolder.background.setEnabled(true);
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
				viewHolder.stateIcon.setImageResource(
						ResourceUtil.getImageId(activity, "sy233buy_account"));
				break;
			case 3:
				viewHolder.background.setEnabled(false);
				viewHolder.stateIcon
						.setImageResource(ResourceUtil.getImageId(activity, "sy233selling"));
				break;
			default:
				viewHolder.stateIcon.setVisibility(View.GONE);
				viewHolder.background.setEnabled(false);
				break;
			}
		}

		class SubAccountViewHolder {

			public View background;
			public ImageView stateIcon;
			public TextView nameText;
			public View addLayout;

			public SubAccountViewHolder(View convertView) {
				// Ids are resolved by name once per inflated view; getView then reuses this holder
				// from the view's tag.
				background = convertView.findViewById(
						ResourceUtil.getId(activity, "fl_bg"));
				stateIcon = (ImageView) convertView.findViewById(
						ResourceUtil.getId(activity, "iv_account_state"));
				nameText = (TextView) convertView.findViewById(
						ResourceUtil.getId(activity, "tv_name"));
				addLayout = convertView.findViewById(ResourceUtil.getId(activity, "ll_add"));
			}
		}
	}
}
