/*
 * Shows the user center: nickname, username, current sub-account and a menu whose entries open
 * information, wallet, gift, security, speed or web dialogs. On creation it either re-logs in
 * through BalanceRefreshCallback or queries the balance directly. Both routes end in
 * getBalanceSuccess, which stores the new amounts and redraws the user info, or in
 * getBalanceError. onResume queries again when another dialog has set isReflash.
 * checkGuestAndPrompt stops guests before protected entries, and the bind and logout prompts pass
 * their choices to GuestBindClickListener and LogoutClickListener.
 */
package cn.sy233;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.UserCenterMenuView;

public class UserCenterDialog extends BaseDialogFragment implements View.OnClickListener, UserCenterMenuView.OnMenuItemClickListener {

	private TextView logoutButton, subAccountButton;
	private TextView nicknameView, usernameView, subAccountNameView;
	private UserCenterMenuView menuView;
	/**
	 * Package-visible so LogoutClickListener can report it; replaced by the freshly stored copy
	 * after each balance success.
	 */
	UserInfo userInfo;
	private CustomServerModel customServer;
	Dialog logoutDialog;

	public static final String TAG = "UserCenterDialog";

	private static String STRIKE_FORMAT = "<font color='#20c2cc'  style='TEXT-DECORATION: line-through'> %1$s<font>";

	@Override
	public void onResume() {
		super.onResume();
		UserInfo user = getUserInfo();
		// If no user is stored, the center closes at once with a toast.
		if (user == null) {
			showToast("");
			dismiss();
		} else {
			// Other dialogs set isReflash after changing account data; the flag is cleared and
			// saved here so each change triggers only one query.
			if (user.isReflash) {
				PayController.getInstance(activity).queryBalance(getDialogTag(), "", "", 0, "getBalanceSuccess", "getBalanceError");
			}
			user.isReflash = false;
			saveUserInfo(user);
			// Redraws from the cached userInfo field, not from the copy just read.
			showUserInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sy233user_center_popu"), null);
		initContentView(view);
		// Must be read before initViews, which dereferences userInfo.lastLoginTime and loginModel.
		userInfo = getUserInfo();
		initViews();
		return view;
	}

	@Override
	public String getDialogTag() {
		return TAG;
	}

	public void initViews() {
		findViewByName("").setVisibility(View.VISIBLE);
		findViewByName("").setVisibility(View.GONE);
		findViewByName("back").setVisibility(View.GONE);
		nicknameView = (TextView) findViewByName("sy233tv_nickname");
		usernameView = (TextView) findViewByName("sy233tv_username");
		subAccountNameView = (TextView) findViewByName("");
		logoutButton = (TextView) findViewByName("sy233bt_logout");
		subAccountButton = (TextView) findViewByName("");
		logoutButton.setOnClickListener(this);
		subAccountButton.setOnClickListener(this);
		menuView = (UserCenterMenuView) findViewByName("sy233ll_menu_layout");
		menuView.setOnMenuItemClickListener(this);
		// The indicator is closed by the balance handlers or by BalanceRefreshCallback.
		showLoading("");
		// log in again before querying the balance when the last login is older than ten minutes
		if (System.currentTimeMillis() - userInfo.lastLoginTime > 10 * 60 * 1000
				&& !TextUtils.isEmpty(userInfo.loginModel.getPwd())) {
			// Reached, for example, when the last login was 11 minutes ago (660000 ms exceeds
			// 600000) and a password is stored to log in with.
			AccountManager.getInstance(activity).autoLogin(new BalanceRefreshCallback(this));
		} else {
			getUserInfo().isReflash = false;
			PayController.getInstance(activity).queryBalance(getDialogTag(), "", "", 0, "getBalanceSuccess", "getBalanceError");
		}
	}

	private void showUserInfo() {
		if (userInfo != null) {
			nicknameView.setText(userInfo.nickname);
			// Each login type shows its own identifier first and falls back to the others; QQ
			// nicknames are wrapped between a prefix string and a closing parenthesis.
			switch (userInfo.getLoginType()) {
				case LoginModel.PHONE_TYPE:
					if (!TextUtils.isEmpty(userInfo.phone)) {
						usernameView.setText(userInfo.loginModel.uName.replaceAll("", "$1****$2"));
					} else if (!TextUtils.isEmpty(userInfo.uName)) {
						usernameView.setText(userInfo.uName);
					} else {
						usernameView.setText("" + userInfo.nicknameQQ + ")");
					}
					break;
				case LoginModel.USER_type:
					if (!TextUtils.isEmpty(userInfo.uName)) {
						usernameView.setText(userInfo.uName);
					} else if (!TextUtils.isEmpty(userInfo.phone)) {
						usernameView.setText(userInfo.loginModel.uName.replaceAll("", "$1****$2"));
					} else {
						usernameView.setText("" + userInfo.nicknameQQ + ")");
					}
					break;
				case LoginModel.QQ_type:
					if (!TextUtils.isEmpty(userInfo.nicknameQQ)) {
						usernameView.setText("" + userInfo.nicknameQQ + ")");
					} else if (!TextUtils.isEmpty(userInfo.uName)) {
						usernameView.setText(userInfo.uName);
					} else {
						usernameView.setText(userInfo.phone);
					}
					break;
				case LoginModel.GUEST_TYPE:
					usernameView.setText("");
					nicknameView.setText(userInfo.nickname);
					break;
				default:
					break;
			}
			// Without a current sub-account, the name line is set to a fixed string.
			UserInfo.SubAccount current = userInfo.getCurrentSubAccount();
			if (current != null) {
				subAccountNameView.setText(current.nickname);
			} else {
				subAccountNameView.setText("");
			}
		}
	}



	@CallbackMethad(id = "onNotifyMenu")
	private void onNotifyMenu(Object... args) {
		if (menuView != null) {
			menuView.setMenuItems(null);
			bindCommonListeners();
		}
	}

	@CallbackMethad(id = "getBalanceSuccess")
	private void onBalanceSuccess(Object... args) {
		dismissLoading();
		// args[0] carries the UserBalance. The stored user is updated, saved and made the cached
		// userInfo before the view is redrawn.
		UserBalance balance = (UserBalance) args[0];
		UserInfo info = getUserInfo();
		info.setMoney(balance);
		userInfo = info;
		saveUserInfo(info);
		showUserInfo();
	}

	@CallbackMethad(id = "getBalanceError")
	private void onBalanceError(Object... args) {
		dismissLoading();
		showToast(args[1].toString());
		// args[0] is the error code and args[1] the message; only code 401 additionally calls
		// refreshUserInfo.
		if ((Integer) args[0] == 401) {
			refreshUserInfo();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getId(activity, "sy233bt_logout")) {
			showLogoutDialog();
		} else if (view.getId() == ResourceUtil.getId(activity, "")) {
			// checkGuestAndPrompt returns true after showing the bind prompt, so guests never
			// reach SubAccountDialog.
			if (!checkGuestAndPrompt()) {
				SubAccountDialog.newInstance(true).show(getFragmentManager(), "SubAccountDialog");
			}
		}
	}

	/**
	 * Returns whether the user is a guest and shows the bind prompt as a side effect; callers open
	 * their dialog only on false.
	 */
	private boolean checkGuestAndPrompt() {
		boolean isGuestAccount;
		if (userInfo.isGuest()) {
			isGuestAccount = true;
			DialogUtils.createCustomDialog(activity, "\u4e3a\u4e86\u60a8\u7684\u8d26\u53f7\u5b89\u5168\uff0c\u8bf7\u7acb\u5373\u7ed1\u5b9a\u624b\u673a\u6216\u7528\u6237\u540d"
					, "", "", new GuestBindClickListener(this)).show();
		} else {
			isGuestAccount = false;
		}
		return isGuestAccount;
	}

	private void showLogoutDialog() {
		logoutDialog = DialogUtils.createCustomDialog(activity, "\u662f\u5426\u9700\u8981\u6ce8\u9500\uff1f",
				"", "", new LogoutClickListener(this));
		logoutDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoading();
		// Cancels pending HTTP requests tagged with the balance endpoint's address.
		HttpManager.getInstance().cancelByTag("https://api.gamesdk.example/sdk/user/balance");
	}

	@Override
	public void onMenuItemClick(MenuItem item) {
		// Ids 1 and 5 open without a guest check, and ids 2 to 4 require a non-guest. Any other id
		// opens its url in a WebViewDialog, unless the item disallows guests and the user is one.
		switch (item.id){
			case 1:
				InformationDialog.newInstance("", item.url).show(getFragmentManager(), "InformationDialog");
				break;
			case 2:
				if (!checkGuestAndPrompt()) {
					new WalletDialog().show(getFragmentManager(), "WalletDialog");
				}
				break;
			case 3:
				if (!checkGuestAndPrompt()) {
					new GiftPackageDialog().show(getFragmentManager(), "GiftPackageDialog");
				}
				break;
			case 4:
				if (!checkGuestAndPrompt()) {
					new AccountSecurityFragment().show(getFragmentManager(), "AccountSecurityDialog");
				}
				break;
			case 5:
				SpeedDialog.newInstance().show(getFragmentManager(), "SpeedDialog");
				break;
			default:
				if (!item.iscanguest && userInfo.isGuest()) {
					checkGuestAndPrompt();
				} else {
					WebViewDialog.newInstance(item.name, item.url).show(getFragmentManager(), "WebViewDialog");
				}
				break;
		}
	}
}
