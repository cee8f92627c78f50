/*
 * Shows the wallet: balance, platform money, coupon count and game-specific money, with links to
 * charging, a guide page, transaction records and coupons. onCreateView draws the stored values at
 * once and sets isReflash on the user it read. onResume registers the dialog with
 * CallbackDispatcher and, when the stored user has the flag set, queries the balance and clears
 * the flag. getBalanceSuccess then saves and redraws the new amounts, and getBalanceError shows
 * the message.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class WalletDialog extends BaseDialogFragment implements View.OnClickListener {

	private TextView virtualMoneyView, platformMoneyView, couponCountView, chargeView, privateMoneyView, privateNameView;

	private TextView aboutView;
	private View privateMoneyLayout;

	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceUtil.getLayoutId(activity, ""), null);
		userInfo = getUserInfo();
		// Set on the user read here without calling saveUserInfo; onResume queries only if the
		// user it reads has this flag set.
		userInfo.isReflash = true;
		initContentView(v);
		initViews();
		// Fills the views from cached values right away, before any balance reply arrives.
		refreshBalanceViews(userInfo);
		setTitle("");
		return v;
	}

	public void initViews() {
		virtualMoneyView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_vmoney"));
		platformMoneyView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_pmoney"));
		chargeView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_charge"));
		aboutView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_about"));
		couponCountView = (TextView) findViewById(ResourceUtil.getId(activity, "sy233tv_coupon_count"));
		privateMoneyLayout = findViewById(ResourceUtil.getId(activity, "ll_private_money"));
		privateMoneyView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_private_money"));
		privateNameView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_private_name"));
		chargeView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		findViewById(ResourceUtil.getId(activity, "bt_record")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(activity, "sy233ll_coupon")).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved by name on each click and compared with the clicked view's id.
		if (view.getId() == ResourceUtil.getId(activity, "tv_charge")) {
			new ChargeDialog().show(getFragmentManager(), "ChargeDialog");
		} else if (view.getId() == ResourceUtil.getId(activity, "tv_about")) {
			WebViewDialog.newInstance("", "https://api.sdk.example/guide/coin-guide.html").show(getFragmentManager(),
					"WebViewDialog");
		} else if (view.getId() == ResourceUtil.getId(activity, "bt_record")) {
			new TransactionRecordDialog().show(getFragmentManager(), "RecordDialog");
		} else if (view.getId() == ResourceUtil.getId(activity, "sy233ll_coupon")) {
			new CouponDialog().show(getFragmentManager(), "CouponDialog");
		}
	}

	@CallbackMethad(id = "getBalanceSuccess")
	private void onBalanceSuccess(Object... args) {
		dismissLoading();
		UserBalance balance = (UserBalance) args[0];
		UserInfo info = getUserInfo();
		info.setMoney(balance);
		userInfo = info;
		saveUserInfo(info);
		refreshBalanceViews(info);
	}

	private void refreshBalanceViews(UserInfo info) {
		virtualMoneyView.setText(String.format("", MoneyFormatter.format(info.balance)));
		platformMoneyView.setText(String.format("", "" + info.platformMoney, MoneyFormatter.format(info.platformMoney)));
		couponCountView.setText(info.totalcoupon + "");
		// The game-money row is made visible unconditionally; its label comes from the
		// application's label resource.
		privateMoneyLayout.setVisibility(View.VISIBLE);
		privateMoneyView.setText(String.format("", "" + info.pGameMoney, MoneyFormatter.format(info.pGameMoney)));
		// If the label cannot be resolved, for example when labelRes is 0 and getString throws, a
		// fixed fallback text is shown and the exception is printed.
		try {
			int labelRes = activity.getApplicationInfo().labelRes;
			privateNameView.setText(activity.getResources().getString(labelRes) + "");
		} catch (Exception e) {
			privateNameView.setText("");
			e.printStackTrace();
		}
	}

	@CallbackMethad(id = "getBalanceError")
	private void onBalanceError(Object... args) {
		dismissLoading();
		showToast(args[1].toString());
		// Same handling as in UserCenterDialog: args[0] is the code, args[1] the message, and 401
		// triggers refreshUserInfo.
		if ((Integer) args[0] == 401) {
			refreshUserInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers under the same name that getDialogTag returns, on every resume and before the
		// early return.
		CallbackDispatcher.getInstance().register("WalletDialog",this);
		UserInfo info = getUserInfo();
		// Returns early without a query when no user is stored or no refresh was requested.
		if (info == null || !info.isReflash) {
			return;
		}
		userInfo = info;
		if (userInfo != null) {
			// Shows the cached amounts while the new balance is loading.
			virtualMoneyView.setText(String.format("", MoneyFormatter.format(userInfo.balance)));
			platformMoneyView.setText(String.format("", "" + userInfo.platformMoney));
			couponCountView.setText(info.totalcoupon + "");
		}

		PayController.getInstance(activity).queryBalance(getDialogTag(), "", "", 0, "getBalanceSuccess", "getBalanceError");
		showLoading("");
		// Cleared and saved so the next resume does not query again unless something sets the
		// flag.
		info.isReflash = false;
		saveUserInfo(info);
	}


	@Override
	public void onPostInit() {
		super.onPostInit();
	}

	@Override
	public String getDialogTag() {
		// TAG is declared at the end of the class and matches the name used for CallbackDispatcher
		// registration.
		return TAG;
	}

	private static final String TAG = "WalletDialog";
}
