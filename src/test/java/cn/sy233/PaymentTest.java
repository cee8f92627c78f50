/*
 * Robolectric tests that drive the SDK's payment screens against a StandInServer started for each
 * test, then check the requests it recorded. setUp initializes SYAPI with KEY, clears the session,
 * logs in a guest whose first sub-account carries role r1, and registers the Game object under tag
 * "game", so orders naming "paid" or "failed" report into its results list. The helpers wait by
 * running the main looper and polling (await, shown), find views by resource name, and filter
 * recorded requests by path (sent, last). Most tests open an order with openOrder, choose a
 * coupon, deductions or a method, press pay, then assert on the placeorder parameters, toasts, the
 * game's callbacks and the transaction records. tearDown dismisses every dialog before stopping
 * the server.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.WebviewActivity;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.usercenter.model.WxPayModel;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * App key given to both SYAPI.init and server.grant, so the balances granted under it are the
     * ones the payment dialogs read back.
     */
    static final String KEY = "pay-game";
    StandInServer server;
    ActivityController<Activity> controller;
    Activity activity;
    UserInfo user;
    final Game game = new Game();

    /** The game's side: the ids its order names. */
    static class Game {
        /**
         * One entry per callback, in call order; tests check its size to prove a callback fired
         * exactly once.
         */
        final List<String> results = new ArrayList<>();

        /**
         * The id equals the responseTag set in openOrder, so a completed order lands here.
         */
        @CallbackMethad(id = "paid")
        void paid(Object... args) {
            results.add("paid");
        }

        /**
         * Matched by openOrder's responseName; args[0] assumes at least one argument, and closing
         * the order dialog in the coupon test yields "failed -2".
         */
        @CallbackMethad(id = "failed")
        void failed(Object... args) {
            results.add("failed " + args[0]);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started before the activity and SYAPI.init so that requests made during init are
        // recorded too.
        server = StandInServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        SYAPI.init(activity, KEY);
        // Runs before logIn so the guest login begins from a cleared session.
        SdkSessionCleaner.clearSession();
        logIn();
        // The tag must equal openOrder's request.tag for the game's methods to receive callbacks.
        CallbackDispatcher.getInstance().register("game", game);
    }

    @After
    public void tearDown() {
        // Dialogs are dismissed and the looper drained before the server stops, so pending dialog
        // work does not outlive it.
        DialogStack.getInstance().dismissAll();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** A guest login (the login screens stop at blank layouts), its first sub as the role. */
    void logIn() {
        LoginModel guest = new LoginModel();
        guest.loginType = LoginModel.GUEST_TYPE;
        // Logging out first lets a later call (as in the records test) replace the current user
        // and token.
        AccountManager.getInstance(activity).logout();
        AccountManager.getInstance(activity).login(null, guest, null, null, null);
        // Login answers asynchronously; this polls until AccountManager holds a user.
        await(() -> AccountManager.getInstance(activity).getUserInfo() != null);
        user = AccountManager.getInstance(activity).getUserInfo();
        // Requires at least one sub-account in son; an empty list throws
        // IndexOutOfBoundsException.
        user.saveSubAccount(user.son.get(0));
        // Role r1 in zone z1 is what the coupon test later finds as roleId on the placed order.
        user.getCurrentSubAccount().setRoleData("r1", "勇者", "10", "z1", "一区");
        // Writes the changed user back so later reads through AccountManager see the sub and its
        // role.
        AccountManager.getInstance(activity).setUserInfo(user);
    }

    /**
     * Polls done, and each round advances the main looper's clock by 100 ms (which also fires
     * delayed messages) and sleeps 20 ms so background HTTP callbacks can post their results. It
     * fails once about 30 s of wall time have passed.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Checked before idling, so a condition that is still false after the deadline fails
            // on the next round.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped because BooleanSupplier lambdas callers pass cannot throw checked
                // exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    <T extends DialogFragment> T shown(String tag) {
        // Waits for the tag, then idles once more so the fragment's views exist before the caller
        // looks them up; the unchecked cast returns whatever type the caller asks for.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static String text(BaseDialogFragment dialog, String name) {
        // findViewByName looks the view up by resource name; the view must be a TextView or
        // subclass.
        return ((TextView) dialog.findViewByName(name)).getText().toString();
    }

    static void click(BaseDialogFragment dialog, String name) {
        dialog.findViewByName(name).performClick();
        // Idles so work posted by the click handler runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<StandInServer.Request> sent(String path) {
        // Keeps only requests with exactly this path, in the order server.requests() returns them.
        List<StandInServer.Request> list = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    StandInServer.Request last(String path) {
        List<StandInServer.Request> list = sent(path);
        // Throws if nothing was sent to that path; callers await a count first.
        return list.get(list.size() - 1);
    }

    static void awaitToast(String text) {
        // Compares only the latest toast, so a match later replaced by another toast does not
        // count.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a game order whose tag and callback ids point at Game; txAmount is in cents, so
     * openOrder(1000) shows as 10.00元.
     */
    GameChargeDialog openOrder(int price) {
        PayController.PayRequest request = new PayController.PayRequest();
        request.tag = "game";
        request.responseTag = "paid";
        request.responseName = "failed";
        request.itemName = "金币";
        request.itemCode = "coin100";
        request.gameOrderId = "g-1";
        request.txAmount = price;
        cn.sy233.sdk.SYAPI.pay(activity, request);
        GameChargeDialog dialog = shown("GameChargeDialog");
        // Waits until OkHttp has no running calls, so the requests the dialog starts on opening,
        // such as the balance query, have answered before amounts are read.
        await(() -> HttpManager.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void gameRoleReachesTheServerAndTheNextOrder() {
        // Each round sets a new role and zone (r7, then r8), waits for logingame to carry it,
        // places an Alipay order and checks that the order reports the same role, so the later
        // setRoleData replaces the earlier one.
        for (int orders = 1; orders <= 2; orders++) {
            String role = "r" + (6 + orders);
            SYAPI.setRoleData(activity, role, "法师", "30", "z-" + role, "二区");
            // The emptiness check keeps last() from throwing before the first logingame request
            // arrives.
            await(() -> !sent("/sdk/user/logingame").isEmpty() && role.equals(last("/sdk/user/logingame").params.get("roleId")));
            assertEquals("z-" + role, last("/sdk/user/logingame").params.get("zoneId"));
            assertEquals(200, last("/sdk/user/logingame").reCode);
            GameChargeDialog dialog = openOrder(100);
            click(dialog, "sy233pay_alipay");
            click(dialog, "sy233bt_pay");
            // Copied into a final local for the lambda; the placeorder count grows by one per
            // round.
            int placed = orders;
            await(() -> sent("/sdk/user3rd/placeorder").size() == placed);
            assertEquals(role, last("/sdk/user3rd/placeorder").params.get("roleId"));
            assertEquals("z-" + role, last("/sdk/user3rd/placeorder").params.get("zoneId"));
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            // Clears the session at the end of each round, so the second round sets its role on a
            // cleared session.
            SdkSessionCleaner.clearSession();
        }
    }

    @Test
    public void walletStopsAtItsBlankLayout() {
        new WalletDialog().show(activity.getFragmentManager(), "WalletDialog");
        // show() only queues the transaction; the NotFoundException surfaces when the looper runs
        // it and the layout cannot be inflated.
        assertThrows(Resources.NotFoundException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void balanceQueryStoresMoneyOnTheUser() {
        // The three amounts come back on the user as balance, platformMoney and pGameMoney.
        server.grant(user.uid, KEY, 1234, 56, 78);
        openOrder(100);
        // The dialog's balance query writes these numbers onto the stored user.
        await(() -> AccountManager.getInstance(activity).getUserInfo().balance == 1234);
        UserInfo stored = AccountManager.getInstance(activity).getUserInfo();
        assertEquals(56, stored.platformMoney);
        assertEquals(78, stored.pGameMoney);
    }

    @Test
    public void chargeChecksAmountAndMethod() {
        // This dialog's views are found by numeric id: 504 submits, 500 holds preset amounts, 501
        // is the amount field and 503 switches the method.
        new ChargeDialog().show(activity.getFragmentManager(), "ChargeDialog");
        ChargeDialog dialog = shown("ChargeDialog");
        dialog.findViewById(504).performClick();
        // An empty amount stops the submit at a toast.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) dialog.findViewById(500)).getChildAt(1).performClick();
        // The second preset fills 30 (yuan); the order below carries it as 3000 cents.
        assertEquals("30", ((EditText) dialog.findViewById(501)).getText().toString());
        SdkSessionCleaner.clearSession();
        dialog.findViewById(504).performClick();
        // Without the package the default method needs, the submit stops at this toast and no
        // order is placed.
        awaitToast("没有安装微信");
        assertEquals(0, sent("/sdk/user3rd/placeorder").size());

        dialog.findViewById(503).performClick();
        SdkSessionCleaner.clearSession();
        dialog.findViewById(504).performClick();
        // PayTask's default answer leaves the payment unfinished, yet the order was placed with
        // type 1, payType 2 and txAmount 3000.
        awaitToast("支付未完成");
        StandInServer.Request order = last("/sdk/user3rd/placeorder");
        assertEquals("1", order.params.get("type"));
        assertEquals("2", order.params.get("payType"));
        assertEquals("3000", order.params.get("txAmount"));

        // Makes the next PayTask result 9000; success still waits until the server reports the
        // trade with status 2.
        PayTask.answerNext("9000");
        SdkSessionCleaner.clearSession();
        dialog.findViewById(504).performClick();
        // setOrderStatus needs the tradeNo, so the test waits for the second order and the stored
        // tradeNo.
        await(() -> sent("/sdk/user3rd/placeorder").size() == 2 && PayController.getInstance(activity).tradeNo != null);
        server.setOrderStatus(PayController.getInstance(activity).tradeNo, 2);
        awaitToast("支付成功");
        TransactionDetailDialog detail = newestRecord("+30.00元");
        assertEquals("余额充值", text(detail, "tv_transaction_type"));
        assertEquals("30.00元", text(detail, "tv_order_money"));
    }

    @Test
    public void gameOrderWithCouponAndBalancePaysInApp() {
        // Balance 1000; the coupon is worth 300 with no minimum and expires in one day (86400000
        // ms).
        server.grant(user.uid, KEY, 1000, 0, 0);
        String couponId = server.addCoupon(user.uid, 300, 0, System.currentTimeMillis() + 86400000L);
        GameChargeDialog dialog = openOrder(1000);
        assertEquals("金币", text(dialog, "sy233tv_item_name"));
        assertEquals("10.00元", text(dialog, "sy233tv_price"));

        click(dialog, "sy233ll_coupon");
        SelectCouponDialog coupons = shown("SelectCouponDialog");
        ListView list = (ListView) coupons.findViewByName("sy233list_view");
        // Row 0 is not a coupon (choosing it in the coupon test restores the full price), so row 1
        // picks the only coupon: 1000 − 300 = 7.00元.
        list.performItemClick(null, 1, 1);
        await(() -> "7.00元".equals(text(dialog, "sy233tv_pay_amount")));

        click(dialog, "sy233ll_deduction");
        DeductionDialog deduction = shown("DeductionDialog");
        ((CheckBox) deduction.findViewByName("sy233cb_balance")).setChecked(true);
        assertEquals("0.00元", text(dialog, "sy233tv_pay_amount"));
        click(deduction, "sy233bt_ok");

        click(dialog, "sy233bt_pay");
        // With nothing left to pay, pressing pay finishes without an outside method and the game's
        // paid callback fires.
        await(() -> game.results.contains("paid"));
        StandInServer.Request order = last("/sdk/user3rd/placeorder");
        assertEquals("2", order.params.get("type"));
        assertEquals("0", order.params.get("payType"));
        assertEquals("r1", order.params.get("roleId"));
        assertEquals("coin100", order.params.get("itemCode"));
        assertEquals(couponId, order.params.get("couponId"));
        // Cents: 300 from the coupon and 700 from the balance make up the 1000 price.
        assertEquals("300", order.params.get("yMoney"));
        assertEquals("700", order.params.get("vMoney"));
        assertEquals(200, order.reCode);
    }

    @Test
    public void unpaidAlipayOrderThenBalanceWithPayPassword() {
        // Sets the pay password to 135790; its request must reach the server before the balance is
        // used.
        AccountManager.getInstance(activity).changePayPassword("x", 0, "", "", PasswordEncoder.encode("135790"), "", "ok", "fail");
        await(() -> sent("/sdk/user3rd/oppaypwd").size() == 1);
        // Balance 800 and 200 platform coins; both, and the coupon, feed the amounts below.
        server.grant(user.uid, KEY, 800, 200, 0);
        server.addCoupon(user.uid, 300, 0, System.currentTimeMillis() + 86400000L);
        GameChargeDialog dialog = openOrder(1200);
        click(dialog, "sy233ll_coupon");
        ((ListView) this.<SelectCouponDialog>shown("SelectCouponDialog").findViewByName("sy233list_view")).performItemClick(null, 1, 1);
        click(dialog, "sy233ll_deduction");
        DeductionDialog deduction = shown("DeductionDialog");
        ((CheckBox) deduction.findViewByName("sy233cb_platform")).setChecked(true);
        click(deduction, "sy233bt_ok");
        // 1200 − 300 coupon − 200 coins (2.00元) = 7.00元.
        assertEquals("7.00元", text(dialog, "sy233tv_pay_amount"));
        click(dialog, "sy233pay_alipay");
        click(dialog, "sy233bt_pay");
        // Pay password entered here for the coins.
        enterPayPassword("135790");                          // the coins are paid in-app
        awaitToast("支付未完成");
        // 8.00 covers the 7.00 still owed, not the 12.00 price
        assertEquals(View.VISIBLE, dialog.findViewByName("sy233bt_balance_pay").getVisibility());

        SdkSessionCleaner.clearSession();
        // A fresh session before each retry, as the earlier tests do before each further submit.
        click(dialog, "sy233bt_balance_pay");
        enterPayPassword("111111");
        // A wrong password is rejected with a toast and the order stays unpaid.
        awaitToast("支付密码错误");

        SdkSessionCleaner.clearSession();
        click(dialog, "sy233bt_balance_pay");
        enterPayPassword("135790");
        await(() -> game.results.contains("paid"));
        assertEquals(200, last("/sdk/user/paybalance").reCode);
        // Only one entry: the unfinished Alipay attempt did not call failed.
        assertEquals(1, game.results.size());
        // The record's 9.00 is the 7.00 of balance plus the 2.00 in coins; with the 3.00 coupon
        // they make up the 12.00 price.
        TransactionDetailDialog detail = newestRecord("-9.00元");
        assertEquals("-7.00元", text(detail, "tv_balance_money"));
        assertEquals("-3.00元", text(detail, "tv_discount_money"));
        assertEquals("-2.00元(200个)", text(detail, "tv_platform_money"));
    }

    /**
     * Assumes the latest dialog is the password prompt; its field and button ids are resolved by
     * resource name through ResourceUtil.
     */
    void enterPayPassword(String password) {
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(ResourceUtil.getId(activity, "ed_pwd"))).setText(password);
        pwd.findViewById(ResourceUtil.getId(activity, "bt_ok")).performClick();
    }

    /** Opens the records: the newest row shows amount, and its detail opens. */
    TransactionDetailDialog newestRecord(String amount) {
        new TransactionRecordDialog().show(activity.getFragmentManager(), "RecordDialog");
        ListView list = (ListView) this.<TransactionRecordDialog>shown("RecordDialog").findViewById(810);
        // The list fills asynchronously; waits for an adapter with at least one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Builds row 0 straight from the adapter instead of reading a laid-out child view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(amount, ((TextView) row.findViewById(ResourceUtil.getId(activity, "tv_record_amount"))).getText().toString());
        list.performItemClick(null, 0, 0);
        return shown("TransactionDetailDialog");
    }

    @Test
    public void wechatH5PayPollsUntilTheServerSaysPaid() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installs com.tencent.mm so the default method is available, unlike the charge test where
        // it is missing.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        GameChargeDialog dialog = openOrder(500);
        click(dialog, "sy233bt_pay");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The pay step leaves a WxPayModel under "payUrl"; its trade number is checked against the
        // URL the page opens.
        WxPayModel model = (WxPayModel) KeyValueStore.getInstance().get("payUrl");
        assertEquals("wxh5", model.tradeType);

        // The intent the order dialog started is replayed into a real WebviewActivity.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // An Activity context also records the page's own start in the for-result list (code -1).
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null
                && (shadowOf(page).peekNextStartedActivityForResult().requestCode == 9999
                || shadowOf(page).getNextStartedActivityForResult() == null));
        Intent wx = shadowOf(page).getNextStartedActivityForResult().intent;
        // The page opens the pay URL built from the model's tradeNo.
        assertEquals("weixin://wap/pay?tradeNo=" + model.tradeNo, wx.getDataString());

        server.setOrderStatus(model.tradeNo, 2);
        // With the trade marked paid, returning RESULT_OK to the page leads to the game's paid
        // callback and the page finishing.
        shadowOf(page).receiveResult(wx, Activity.RESULT_OK, null);
        await(() -> game.results.contains("paid"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void recordsShowEmptyErrorRetryPagesAndDetail() {
        new TransactionRecordDialog().show(activity.getFragmentManager(), "RecordDialog");
        TransactionRecordDialog dialog = shown("RecordDialog");
        PullToRefreshLayout layout = (PullToRefreshLayout) dialog.findViewById(811);
        // Exactly one list request has been sent before the first state check.
        await(() -> sent("/sdk/user3rd/txnlist").size() == 1);
        // State view 2 shows when the first request returns no records.
        await(() -> layout.getStateView(2) != null && layout.getStateView(2).getVisibility() == View.VISIBLE);

        // With the token revoked, the next refresh fails and state view 3 shows.
        server.revokeToken(user.token);
        PullToRefreshLayout.getRefreshListener(layout).onRefresh();
        await(() -> layout.getStateView(3) != null && layout.getStateView(3).getVisibility() == View.VISIBLE);

        // logIn gets a new token; eleven grants create eleven records.
        logIn();
        for (int i = 1; i <= 11; i++) {
            server.grant(user.uid, KEY, 100 * i, 0, 0);
        }
        // Clicking state view 3 reloads the list.
        layout.getStateView(3).performClick();
        ListView list = (ListView) dialog.findViewById(810);
        // Pages hold 10 rows: the first load shows 10 and load-more adds the 11th.
        await(() -> list.getAdapter().getCount() == 10);
        PullToRefreshLayout.getRefreshListener(layout).onLoadMore();
        await(() -> list.getAdapter().getCount() == 11);

        list.performItemClick(null, 0, 0);
        TransactionDetailDialog detail = shown("TransactionDetailDialog");
        assertEquals("余额转账", text(detail, "tv_transaction_type"));
        TransactionRecordModel first = (TransactionRecordModel) list.getAdapter().getItem(0);
        // The detail shows the same transaction number as row 0.
        assertEquals(first.getTxNumber(), text(detail, "tv_transaction_order_number"));
    }

    @Test
    public void couponListWorksAfterTheActivityIsRecreated() {
        server.addCoupon(user.uid, 100, 0, System.currentTimeMillis() + 86400000L);
        SelectCouponDialog.newInstance(0, null).show(activity.getFragmentManager(), "SelectCouponDialog");
        shown("SelectCouponDialog");
        // Recreating destroys the activity; the restored fragment lives in the new one.
        controller.recreate();
        // Reassigned because shown() searches the current activity's fragment manager.
        activity = controller.get();
        SelectCouponDialog select = shown("SelectCouponDialog");
        PullToRefreshLayout.getRefreshListener((PullToRefreshLayout) select.findViewByName("sy233refresh_layout")).onRefresh();
        // Two rows: the single coupon plus row 0, which is not a coupon.
        await(() -> ((ListView) select.findViewByName("sy233list_view")).getAdapter().getCount() == 2);
    }

    @Test
    public void couponTabsCountsAndSelectListAndDeductions() {
        long day = 86400000L;
        // One coupon of 100 with no minimum, one of 200 with 5000, and one of 300 that expired a
        // day ago.
        server.addCoupon(user.uid, 100, 0, System.currentTimeMillis() + day);
        server.addCoupon(user.uid, 200, 5000, System.currentTimeMillis() + day);
        server.addCoupon(user.uid, 300, 0, System.currentTimeMillis() - day);
        new CouponDialog().show(activity.getFragmentManager(), "CouponDialog");
        CouponDialog tabs = shown("CouponDialog");
        ViewPager pager = (ViewPager) tabs.findViewByName("viewpager");
        // The tab titles carry counts: two unexpired, none used, one expired.
        await(() -> "未使用(2)".equals(pager.getAdapter().getPageTitle(0)) && "已过期(1)".equals(pager.getAdapter().getPageTitle(2)));
        assertEquals("已使用(0)", pager.getAdapter().getPageTitle(1));
        tabs.dismiss();

        // 300 platform coins, worth 3.00 in the deduction below.
        server.grant(user.uid, KEY, 0, 300, 0);
        GameChargeDialog dialog = openOrder(1000);
        // Only the 100 coupon counts for a 1000 order: the 200 one needs 5000 and the 300 one has
        // expired.
        assertEquals("1张可用", text(dialog, "sy233tv_coupon"));
        click(dialog, "sy233ll_coupon");
        SelectCouponDialog select = shown("SelectCouponDialog");
        PullToRefreshLayout layout = (PullToRefreshLayout) select.findViewByName("sy233refresh_layout");
        ListView list = (ListView) select.findViewByName("sy233list_view");
        PullToRefreshLayout.getRefreshListener(layout).onRefresh();
        // Three rows: row 0 plus the two unexpired coupons.
        await(() -> list.getAdapter().getCount() == 3);
        PullToRefreshLayout.getRefreshListener(layout).onLoadMore();
        // Everything fit on one page, so load-more only toasts.
        awaitToast("没有更多了");
        // Row 2 applies the 100 coupon, 1000 − 100 = 9.00元; row 0 below removes it again.
        list.performItemClick(null, 2, 2);
        await(() -> "9.00元".equals(text(dialog, "sy233tv_pay_amount")));

        click(dialog, "sy233ll_coupon");
        select = shown("SelectCouponDialog");
        ((ListView) select.findViewByName("sy233list_view")).performItemClick(null, 0, 0);
        await(() -> "10.00元".equals(text(dialog, "sy233tv_pay_amount")));

        click(dialog, "sy233ll_deduction");
        DeductionDialog deduction = shown("DeductionDialog");
        CheckBox platform = (CheckBox) deduction.findViewByName("sy233cb_platform");
        platform.setChecked(true);
        // 300 coins cut 3.00: 10.00 − 3.00 = 7.00元, and unchecking restores 10.00.
        assertEquals("7.00元", text(dialog, "sy233tv_pay_amount"));
        assertEquals("-￥3.00", text(deduction, "sy233tv_platform"));
        platform.setChecked(false);
        assertEquals("10.00元", text(dialog, "sy233tv_pay_amount"));

        // Closing the order without paying reports failed with code -2 through Game.failed.
        click(dialog, "close");
        await(() -> game.results.size() == 1);
        assertEquals("failed -2", game.results.get(0));
    }
}
