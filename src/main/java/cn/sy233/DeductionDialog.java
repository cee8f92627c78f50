/*
 * Shows the user's balance, platform coins and private game money as three optional deductions,
 * each with a checkbox and the amount it would take off. setDeductionState seeds the first
 * drawing. After that, each checkbox change sends all three flags to the DeductionSelector, and
 * refreshViews draws the state it returns. The three boolean fields mirror the checkboxes and are
 * what onCheckedChanged passes on, while state keeps the seeded clone that onDialogClose reports
 * on confirm.
 */
package cn.sy233;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.UserInfo;

public class DeductionDialog extends BaseDialogFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static String argKey = "data1";
	private UserInfo userInfo;
	private TextView remainBalanceView;
	private TextView remainPlatformView;
	private TextView remainPrivateMoneyView;

	private CheckBox platformCheck;
	private boolean platformChecked;
	private CheckBox balanceCheck;
	private boolean balanceChecked;
	private CheckBox privateMoneyCheck;
	private boolean privateMoneyChecked;
	private TextView platformDeductionView;
	private TextView balanceDeductionView;
	private TextView privateMoneyDeductionView;
	private View balanceRow;
	private View platformRow;
	private View privateMoneyRow;
	private View alertView;
	/**
	 * Clone taken in setDeductionState. Checkbox changes never replace it, because
	 * onCheckedChanged draws from a local that the callback returns.
	 */
	private Deductions.DeductionState state;
	/**
	 * Receives the three flags on every checkbox change and on confirm. After a change, the dialog
	 * draws the state it returns.
	 */
	private DeductionSelector selectionCallback;

	public static synchronized DeductionDialog newInstance() {
		DeductionDialog dialog = new DeductionDialog();
		dialog.setArguments(new Bundle());
		return dialog;
	}

	/**
	 * value must not be null. A clone is stored rather than the caller's object. If cloning
	 * throws, the trace is printed and state keeps its previous value, which is null on a new
	 * dialog. Call this before the view is created, because initViews draws from state.
	 */
	public void setDeductionState(Deductions.DeductionState value) {
		try {
			this.state = (Deductions.DeductionState) value.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(
				ResourceUtil.getLayoutId(activity,
						"sy233dialog_other_balance"), null);
		initContentView(rootView);
		setTitle("其它抵扣");
		// userInfo is loaded before initViews because row visibility and the remaining amounts
		// both read it.
		userInfo = getUserInfo();
		initViews(inflater.getContext());
		return rootView;
	}

	@Override
	public String getDialogTag() {
		return "SelectCouponListDialog";
	}

	private void initViews(Context context) {
		findViewByName("close").setVisibility(View.GONE);
		remainBalanceView = (TextView) findViewByName("sy233tv_remain_balance");
		remainPlatformView = (TextView) findViewByName("sy233tv_remain_platform");
		remainPrivateMoneyView = (TextView) findViewByName("sy233tv_remain_private_money");
		platformCheck = (CheckBox) findViewByName("sy233cb_platform");
		balanceCheck = (CheckBox) findViewByName("sy233cb_balance");
		privateMoneyCheck = (CheckBox) findViewByName("sy233cb_private_money");

		// Listeners are attached before refreshViews. When a seeded flag is true, the setChecked
		// calls in the first drawing already reach onCheckedChanged and the callback.
		platformCheck.setOnCheckedChangeListener(this);
		balanceCheck.setOnCheckedChangeListener(this);
		privateMoneyCheck.setOnCheckedChangeListener(this);

		privateMoneyDeductionView = (TextView) findViewByName("sy233tv_private_money");
		platformDeductionView = (TextView) findViewByName("sy233tv_platform");
		balanceDeductionView = (TextView) findViewByName("sy233tv_balance");

		balanceRow = findViewByName("sy233ll_balance");
		platformRow = findViewByName("sy233ll_platform");
		privateMoneyRow = findViewByName("sy233ll_private_money");

		alertView = findViewByName("sy233tv_alert");

		findViewByName("sy233bt_ok").setOnClickListener(this);

		// A row is hidden when its amount is zero or negative; for example, balance 0 hides the
		// balance row. Its checkbox is still set by refreshViews.
		balanceRow.setVisibility(userInfo.balance > 0 ? View.VISIBLE : View.GONE);
		platformRow.setVisibility(userInfo.platformMoney > 0 ? View.VISIBLE : View.GONE);
		privateMoneyRow.setVisibility(userInfo.pGameMoney > 0 ? View.VISIBLE : View.GONE);
		refreshViews(state);
	}

	/**
	 * Draws the three remaining amounts. It then clears every checkbox and deduction text when
	 * state is null, or otherwise copies the state's flags and values into them. On the null path
	 * the alert keeps its current visibility, and the flag fields change only through the
	 * listener.
	 */
	private void refreshViews(Deductions.DeductionState state) {
		remainBalanceView.setText(Html.fromHtml(String.format("(￥%1$s)",
				MoneyFormatter.format(userInfo.balance))));
		remainPlatformView.setText(Html.fromHtml(String.format("(￥%1$s)",
				MoneyFormatter.format(userInfo.platformMoney))));
		remainPrivateMoneyView.setText(Html.fromHtml(String.format("(￥%1$s)",
				MoneyFormatter.format(userInfo.pGameMoney))));
		if (state == null) {
			balanceCheck.setChecked(false);
			platformCheck.setChecked(false);
			privateMoneyCheck.setChecked(false);

			balanceDeductionView.setText("");
			platformDeductionView.setText("");
			privateMoneyDeductionView.setText("");
		} else {
			// Flags are copied to the fields before the setChecked calls below. A setChecked that
			// changes a box fires onCheckedChanged, which reads all three fields and calls the
			// callback and this method again.
			balanceChecked = state.balanceEnabled;
			platformChecked = state.platformEnabled;
			privateMoneyChecked = state.privateMoneyEnabled;

			if (balanceChecked) {
				balanceDeductionView.setText(Html.fromHtml(String.format(
						"-￥%1$s", MoneyFormatter.format(state.balanceValue))));
			} else {
				balanceDeductionView.setText("");
			}

			if (platformChecked)
				platformDeductionView.setText(Html.fromHtml(String.format(
						"-￥%1$s", platformDeduction(state.platformValue))));
			else
				platformDeductionView.setText("");

			if (privateMoneyChecked)
				privateMoneyDeductionView.setText(Html.fromHtml(String.format(
						"-￥%1$s", MoneyFormatter.format(state.privateMoneyValue))));
			else
				privateMoneyDeductionView.setText("");

			// The alert shows only when private money is checked and disVal is under 100; disVal
			// 100 hides it.
			if (privateMoneyChecked && userInfo.disVal < 100) {
				alertView.setVisibility(View.VISIBLE);
			} else {
				alertView.setVisibility(View.GONE);
			}

			balanceCheck.setChecked(balanceChecked);
			platformCheck.setChecked(platformChecked);
			privateMoneyCheck.setChecked(privateMoneyChecked);
		}
	}

	// Converts a platform coin count into money using the user's pVal rate (percent).
	private String platformDeduction(int rawValue) {
		// Adding 0.4 before rounding carries any fraction from 0.1 upward. With pVal 50, 5 coins
		// give 2.5 + 0.4 = 2.9, rounded to 3, while 4 coins give 2.0 + 0.4 = 2.4, rounded to 2.
		long value = Math.round(rawValue * (userInfo.pVal / 100.0F) + 0.4);
		return MoneyFormatter.format(value);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Ids are resolved by resource name on each call, and a button matching none still
		// triggers the callback with unchanged flags. Without a callback the flag is stored but
		// nothing is redrawn.
		int viewId = button.getId();
		if (viewId == ResourceUtil.getId(activity, "sy233cb_platform")) {
			platformChecked = isChecked;
		} else if (viewId == ResourceUtil.getId(activity, "sy233cb_balance")) {
			balanceChecked = isChecked;
		} else if (viewId == ResourceUtil.getId(activity,
				"sy233cb_private_money")) {
			privateMoneyChecked = isChecked;
		}
		if (this.selectionCallback != null) {
			Deductions.DeductionState state = this.selectionCallback
					.select(platformChecked, balanceChecked, privateMoneyChecked);
			refreshViews(state);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void setSelectionCallback(DeductionSelector callback) {
		this.selectionCallback = callback;
	}

	@Override
	public void onClick(View paramView) {
		dismiss();
	}

	@Override
	public void onDialogClose(boolean isConfirm) {
		super.onDialogClose(isConfirm);
		// On confirm the callback receives the flags of the state given to setDeductionState. Both state
		// and selectionCallback must be set by then.
		if (isConfirm) {
			selectionCallback.select(state.platformEnabled,
					state.balanceEnabled, state.privateMoneyEnabled);
		}
	}

	public interface DeductionSelector {
		public Deductions.DeductionState select(boolean platformEnabled,
				boolean balanceEnabled, boolean privateMoneyEnabled);
	}
}
