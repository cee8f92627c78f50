/*
 * show() moves the game's callback ids into fields and points the request at this dialog's own
 * callbacks. onCreateView sets the order's account and starts the balance and coupon queries. Each
 * answer, and each coupon choice, recomputes the deductions through select(). A pay click may
 * first ask for the pay password; pay() then fills in the order's amount split and calls
 * PayController. All amounts are in fen, and the game is told once, either from onPaySuccess or
 * from onDestroy.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏内购买：显示道具与价格，选优惠券（SelectCouponDialog → "onCouponSelect"）和抵扣（DeductionDialog），
 * 以订单类型 2 经 PayController 下单；外部支付未完成的订单可改用余额支付（payWithBalance）。
 * 结果交给游戏请求里的 tag / responseTag / responseName：成功一次；未付款关闭时交最后的错误。
 */
public class GameChargeDialog extends BaseDialogFragment implements View.OnClickListener,
        DeductionDialog.DeductionSelector, DialogUtils.PasswordInputListener {
    private PayController.PayRequest order;
    private String gameTag, gameSuccess, gameError;
    private UserInfo userInfo;
    private List<CouponModel> coupons = new ArrayList<>();
    private CouponModel coupon;
    private Deductions.DeductionState deductions = new Deductions.DeductionState();
    /**
     * 1 and 2 match the WeChat and Alipay option views; see selectPayType.
     */
    private int payType = 1;
    private boolean balancePay, paid;
    /**
     * Defaults reported to the game when the dialog closes before any payment attempt has failed.
     */
    private int errorCode = PayController.RESULT_CANCELED;
    private String errorMessage = "取消支付";
    private TextView couponView, deductionView, payAmountView;
    private View wxView, alipayView, balancePayButton;
    private Dialog pwdDialog;

    /** SYAPI.pay 的入口：request 填 itemName、itemCode、gameOrderId、txAmount（分）与回调 id。 */
    public static void show(Activity activity, PayController.PayRequest request) {
        GameChargeDialog dialog = new GameChargeDialog();
        dialog.gameTag = request.tag;
        dialog.gameSuccess = request.responseTag;
        dialog.gameError = request.responseName;
        // These three ids now route the controller's result to this dialog's paySuccess and
        // payError methods; the tag equals getDialogTag.
        request.tag = "GameChargeDialog";
        request.responseTag = "paySuccess";
        request.responseName = "payError";
        request.orderType = 2;
        request.activity = activity;
        dialog.order = request;
        dialog.show(activity.getFragmentManager(), "GameChargeDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233dialog_game_charge"), null);
        initContentView(rootView);
        setTitle("支付");
        userInfo = getUserInfo();
        // The order is placed for the current sub-account.
        order.subAccount = userInfo.getCurrentSubAccount();
        order.id = order.subAccount.id;
        ((TextView) findViewByName("sy233tv_item_name")).setText(order.itemName);
        ((TextView) findViewByName("sy233tv_price")).setText(MoneyFormatter.format(order.txAmount) + "元");
        couponView = (TextView) findViewByName("sy233tv_coupon");
        deductionView = (TextView) findViewByName("sy233tv_deduction");
        payAmountView = (TextView) findViewByName("sy233tv_pay_amount");
        wxView = findViewByName("sy233pay_wx");
        alipayView = findViewByName("sy233pay_alipay");
        balancePayButton = findViewByName("sy233bt_balance_pay");
        for (String name : new String[]{"sy233ll_coupon", "sy233ll_deduction", "sy233pay_wx", "sy233pay_alipay", "sy233bt_pay", "sy233bt_balance_pay"}) {
            findViewByName(name).setOnClickListener(this);
        }
        selectPayType(1);
        // Starts with no deduction, so the amount shown is the full price until balances arrive.
        select(false, false, false);
        PayController.getInstance(activity).queryBalance(getDialogTag(), "", "", order.txAmount, "getBalanceSuccess", "loadError");
        // Coupons are requested for the order amount; the result lands in onCouponsLoaded.
        PayController.getInstance(activity).queryCoupons(getDialogTag(), 0, order.txAmount, 100, 1, "getCouponSuccess", "loadError");
        return rootView;
    }

    @Override
    public String getDialogTag() {
        return "GameChargeDialog";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResIdentifier("sy233ll_coupon")) {
            SelectCouponDialog.newInstance(0, coupons).show(getFragmentManager(), "SelectCouponDialog");
        } else if (id == getResIdentifier("sy233ll_deduction")) {
            DeductionDialog dialog = DeductionDialog.newInstance();
            dialog.setDeductionState(deductions);
            dialog.setSelectionCallback(this);
            dialog.show(getFragmentManager(), "DeductionDialog");
        } else if (id == getResIdentifier("sy233pay_wx") || id == getResIdentifier("sy233pay_alipay")) {
            selectPayType(id == getResIdentifier("sy233pay_wx") ? 1 : 2);
        } else if (SdkSessionCleaner.canProceed()) {
            balancePay = id == getResIdentifier("sy233bt_balance_pay");
            // The password is asked only when the account has one and the payment draws on stored
            // money, either through balance pay or through some deduction.
            if (userInfo.isPayPwd && (balancePay || inAppMoney() > 0)) {
                pwdDialog = DialogUtils.createPasswordDialog(activity, "请输入支付密码", "取消", "确定", this);
                pwdDialog.show();
            } else {
                pay("");
            }
        }
    }

    @Override
    public void onResult(EditText editText, int which) {
        String pwd = editText.getText().toString().trim();
        // Only button 0 confirms; other buttons return without reading further.
        if (which != 0) {
            return;
        }
        // A password shorter than 6 characters keeps the dialog open and shows a toast.
        if (pwd.length() < 6) {
            showToast("密码长度不够");
        } else {
            pwdDialog.dismiss();
            pay(PasswordEncoder.encode(pwd));
        }
    }

    private void pay(String payPwd) {
        showLoading(balancePay ? "支付中..." : "生成订单中...");
        PayController controller = PayController.getInstance(activity);
        controller.setDialog(loadingDialog);
        if (balancePay) {
            // Pays the pending trade from the balance without rebuilding the order.
            controller.payWithBalance(controller.tradeNo, payPwd);
            return;
        }
        order.couponId = coupon == null ? "" : coupon.id;
        // Example: txAmount 1000 with a 300 coupon and 450 of deductions gives yMoney 300,
        // amountPay 700 and mMoney 250. payType becomes 0 when mMoney is 0, meaning no external
        // channel is needed.
        order.yMoney = order.txAmount - afterCoupon();
        order.pMoney = deductions.platformValue;
        order.pGameMoney = (int) deductions.privateMoneyValue;
        order.vMoney = (int) deductions.balanceValue;
        order.mMoney = afterCoupon() - inAppMoney();
        order.amountPay = afterCoupon();
        order.payType = order.mMoney == 0 ? 0 : payType;
        order.payPwd = payPwd;
        controller.placeOrder(order);
    }

    private void selectPayType(int type) {
        payType = type;
        wxView.setBackgroundResource(type == 1 ? ResourceUtil.getDrawableId(activity, "sy233wxselect_bg") : 0);
        alipayView.setBackgroundResource(type == 2 ? ResourceUtil.getDrawableId(activity, "sy233wxselect_bg") : 0);
    }

    private int afterCoupon() {
        // A coupon worth more than the price clamps the amount to 0.
        return coupon == null ? order.txAmount : Math.max(0, order.txAmount - coupon.money);
    }

    /** 抵扣部分（分）：平台币按 pVal（百分比）折算。 */
    private int inAppMoney() {
        // Example: with pVal 100, 300 platform coins count as 300 fen; with pVal 50 they count as
        // 150. Integer division drops any fraction.
        return deductions.platformValue * userInfo.pVal / 100 + (int) (deductions.balanceValue + deductions.privateMoneyValue);
    }

    /** 依次用平台币、专属币、余额抵扣券后的价格，返回新的抵扣并刷新金额。 */
    @Override
    public Deductions.DeductionState select(boolean platformEnabled, boolean balanceEnabled, boolean privateMoneyEnabled) {
        Deductions.DeductionState state = new Deductions.DeductionState();
        int rest = afterCoupon();
        state.platformEnabled = platformEnabled;
        state.balanceEnabled = balanceEnabled;
        state.privateMoneyEnabled = privateMoneyEnabled;
        if (platformEnabled) {
            // Coins are capped at the count whose value fits in rest, rounded down. Example: rest
            // 700, pVal 100 and 300 coins use all 300 coins, leaving 400. Then 150 of exclusive
            // money leaves 250, and a balance of 1000 covers that 250, ending at 0.
            state.platformValue = Math.min(userInfo.platformMoney, rest * 100 / userInfo.pVal);
            rest -= state.platformValue * userInfo.pVal / 100;
        }
        if (privateMoneyEnabled) {
            state.privateMoneyValue = Math.min(userInfo.pGameMoney, rest);
            rest -= state.privateMoneyValue;
        }
        if (balanceEnabled) {
            state.balanceValue = Math.min(userInfo.balance, rest);
            rest -= state.balanceValue;
        }
        deductions = state;
        // With no coupon chosen, the coupon line shows how many are available; otherwise it shows
        // the discount.
        couponView.setText(coupon == null ? coupons.size() + "张可用" : "-" + MoneyFormatter.format(order.txAmount - afterCoupon()) + "元");
        deductionView.setText(inAppMoney() > 0 ? "-" + MoneyFormatter.format(inAppMoney()) + "元" : "不抵扣");
        // Shows what remains after all deductions, which is the amount an external channel would
        // take.
        payAmountView.setText(MoneyFormatter.format(rest) + "元");
        return state;
    }

    private void reselect() {
        // Keeps the user's toggles but recomputes the amounts after the coupon or balances change.
        select(deductions.platformEnabled, deductions.balanceEnabled, deductions.privateMoneyEnabled);
    }

    @CallbackMethad(id = "onCouponSelect")
    private void onCouponSelect(CouponModel model) {
        // A model flagged isNull stands for choosing no coupon.
        coupon = model.isNull ? null : model;
        reselect();
    }

    @CallbackMethad(id = "getCouponSuccess")
    private void onCouponsLoaded(CouponParser parser) {
        coupons.clear();
        coupons.addAll(parser.couponList);
        reselect();
    }

    @CallbackMethad(id = "getBalanceSuccess")
    private void onBalanceLoaded(UserBalance balance) {
        // Stores the refreshed balances before recomputing, so the caps use the new amounts.
        userInfo.setMoney(balance);
        saveUserInfo(userInfo);
        reselect();
    }

    @CallbackMethad(id = "loadError")
    private void onLoadError(Object... args) {
        // Error callbacks carry the message in their second argument.
        showToast(String.valueOf(args[1]));
    }

    @CallbackMethad(id = "paySuccess")
    private void onPaySuccess(Object... args) {
        dismissLoading();
        showToast("支付成功");
        // Marks the payment done so onDestroy does not also report an error.
        paid = true;
        userInfo.isReflash = true;
        saveUserInfo(userInfo);
        CallbackDispatcher.getInstance().dispatch(gameSuccess, gameTag, true);
        dismiss();
    }

    @CallbackMethad(id = "payError")
    private void onPayError(Object... args) {
        dismissLoading();
        errorCode = (Integer) args[0];
        errorMessage = String.valueOf(args[1]);
        showToast(errorMessage);
        // A non-null tradeNo means an order was placed but not paid. Balance pay is offered only
        // when the balance covers that order's vMoney + mMoney.
        boolean pending = PayController.getInstance(activity).tradeNo != null;
        balancePayButton.setVisibility(pending && userInfo.balance >= order.vMoney + order.mMoney ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the last error, or the cancel default, for a dialog that closes unpaid.
        if (!paid) {
            CallbackDispatcher.getInstance().dispatch(gameError, gameTag, true, errorCode, errorMessage);
        }
    }
}
