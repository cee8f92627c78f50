/*
 * Robolectric tests of the user-centre screens (account security, login and pay passwords, news
 * and web pages, bulletin, gifts, speed control, floating button and menu) run against a
 * StandInServer. setUp clears singletons and SpeedManager statics by reflection, starts the
 * server, inits SYAPI and registers this object with CallbackDispatcher under "t", so the
 * @CallbackMethad methods ok and failed receive the results of AccountManager calls made with ids
 * "ok" and "fail". login chains verify code, registration, login and sub-account creation,
 * counting ok callbacks in results. Dialogs are opened through show, driven with click and type,
 * and checked after idling the main looper.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.SpeedManager;
import cn.sy233.sdk.usercenter.model.BulletinModel;
import cn.sy233.sdk.usercenter.model.GiftParser;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.UserCenterMenuView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * The phone number and plain password that login registers and logs in with.
     */
    private static final String PHONE = "13812345678", PWD = "abc123";
    private StandInServer server;
    private Activity activity;
    /**
     * Gets one "ok" per successful callback; login waits on its size after each step.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        reset(AccountManager.class, "instance", null);
        reset(GiftManager.class, "instance", null);
        reset(DialogStack.class, "instance", null);
        reset(FloatingButtonHelper.class, "instance", null);
        // Puts the speed back to 1 with speed-up disabled and not loaded, so a test never starts
        // from a speed another test left.
        reset(SpeedManager.class, "speed", 1);
        reset(SpeedManager.class, "enabled", false);
        reset(SpeedManager.class, "loaded", false);
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SYAPI.init(activity, "game1");
        // Registers this object under id "t" so the ok and failed methods receive the
        // AccountManager results.
        CallbackDispatcher.getInstance().register("t", this);
    }

    @After
    public void tearDown() {
        // Unregistered so the next test's instance is the only one called under "t".
        CallbackDispatcher.getInstance().unregister("t");
        server.stop();
    }

    // ---- jobs

    @Test
    public void userCentreStopsAtBlankViewName() throws Exception {
        login();
        // fail is reached only if no exception is thrown; the catch then checks that the first
        // UserCenterDialog frame on the stack is initViews.
        try {
            SYAPI.startUserCenter(activity);
            idle();
            fail("the user centre opened");
        } catch (NullPointerException e) {
            assertEquals("initViews", frameOf(e, UserCenterDialog.class).getMethodName());
        }
    }

    @Test
    public void accountSecurityShowsUserCopiesIdAndOpensBinding() throws Exception {
        login();
        server.setCustomServer("game1", "10086");
        AccountSecurityFragment f = show(new AccountSecurityFragment(), "AccountSecurityDialog");
        // The phone is masked keeping the first 3 and last 4 digits: 13812345678 becomes
        // 138****5678.
        assertEquals("138****5678", text(f, "sy233tv_phone"));
        assertEquals("(未绑定)", text(f, "sy233tv_qq"));
        await(() -> KeyValueStore.getInstance().get(AccountSecurityFragment.CUSTOM_SERVER_KEY) != null);
        click(f, "sy233bt_copy_id");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("用户ID", cm.getPrimaryClip().getDescription().getLabel());
        click(f, "sy233ll_c_server");
        // The stored number 10086 ends up as the uin parameter of the chat link.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10086", shadowOf(activity).getNextStartedActivity().getDataString());
        click(f, "sy233bt_bind_username");
        assertNotNull(activity.getFragmentManager().findFragmentByTag("BindUserNameDialog"));
        click(f, "sy233bt_bindqq");
        assertNotNull(activity.getFragmentManager().findFragmentByTag("QQAuthDialog"));
        click(f, "sy233bt_bind_phone");                     // the phone is the only binding: a tip, no unbind
        assertNull(activity.getFragmentManager().findFragmentByTag("BindOrUnbindPhoneDialog"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changeLoginPassword() throws Exception {
        login();
        AccountSecurityFragment f = show(new AccountSecurityFragment(), "AccountSecurityDialog");
        click(f, "sy233ll_login_pwd");
        // The fragment opened by the click is found by its tag and then driven through type.
        BaseDialogFragment d = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("UpdateLoginPwd");
        type(d, PWD, "xyz789", "xyz789");
        // The dialog removes itself only on success, so waiting for it to leave means the change
        // went through.
        await(() -> !d.isAdded());
        assertEquals(PasswordEncoder.encode("xyz789"), AccountManager.getInstance(activity).getUserInfo().loginModel.getPwd());
    }

    @Test
    public void setChangeForgetAndClearPayPassword() throws Exception {
        login();
        AccountSecurityFragment f = show(new AccountSecurityFragment(), "AccountSecurityDialog");
        click(f, "sy233ll_pay_pwd");
        BaseDialogFragment set = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("UpdatePayPwd");
        // On the first dialog, opened before any pay password exists, the forget link is hidden.
        assertEquals(View.GONE, set.findViewByName("sy233tv_forget").getVisibility());
        type(set, "", "135790", "135790");
        await(() -> !set.isAdded());

        UpdatePayPwdDialog change = show(UpdatePayPwdDialog.newInstance(""), "UpdatePayPwd");
        type(change, "135790", "246801", "246801");
        await(() -> !change.isAdded());

        UpdatePayPwdDialog forgot = show(UpdatePayPwdDialog.newInstance(""), "UpdatePayPwd");
        click(forgot, "sy233tv_forget");
        BaseDialogFragment reset = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("ForgetPayPwdDialog");
        ((EditText) reset.findViewByName("sy233et_phone")).setText("13900000000");
        click(reset, "sy233bt_send_code");
        await(() -> "不是绑定的手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reset.findViewByName("sy233bt_send_code").isEnabled());
        ((EditText) reset.findViewByName("sy233et_phone")).setText(PHONE);
        click(reset, "sy233bt_send_code");
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the button is disabled.
        assertFalse(reset.findViewByName("sy233bt_send_code").isEnabled());
        ((EditText) reset.findViewByName("sy233et_code")).setText(server.verifyCode(PHONE, "6"));
        ((EditText) reset.findViewByName("sy233et_pwd")).setText("975310");
        click(reset, "sy233bt_confirm");
        // Confirming the reset also closes the pay-password dialog it was opened from.
        await(() -> !forgot.isAdded());

        UpdatePayPwdDialog clean = show(UpdatePayPwdDialog.newInstance(""), "UpdatePayPwd");
        click(clean, "sy233tv_clean");
        ((EditText) clean.inputDialog.findViewById(ResourceUtil.getId(activity, "ed_pwd"))).setText("975310");
        clean.inputDialog.findViewById(ResourceUtil.getId(activity, "bt_ok")).performClick();
        await(() -> !clean.isAdded());
        // Dropping the KeyValueStore and AccountManager singletons and re-initialising makes
        // getUserInfo read the stored user, so the check sees what was saved, not what is in
        // memory.
        reset(KeyValueStore.class, "instance", null);      // a restart reads the stored user again
        KeyValueStore.init(activity);
        reset(AccountManager.class, "instance", null);
        assertFalse(AccountManager.getInstance(activity).getUserInfo().isPayPwd);
    }

    @Test
    public void newsPageAndWebDialogCarryTheSignedToken() throws Exception {
        UserInfo user = login();
        InformationDialog news = show(InformationDialog.newInstance("", ""), "InformationDialog");
        // The web view loads its URL asynchronously, so the test polls until one is recorded.
        await(() -> shadowOf(news.webView).getLastLoadedUrl() != null);
        String url = shadowOf(news.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/news?token="));
        // Fetching the loaded URL from the stub server returns a page that contains the user's
        // uid, which shows the token identifies this user.
        assertTrue(fetch(url).contains("<p>" + user.uid + "</p>"));

        WebViewDialog web = show(WebViewDialog.newInstance("活动", server.baseUrl() + "/news"), "WebViewDialog");
        // The plain /news URL passed in was loaded with a token, since the fetched page again
        // names the user.
        assertTrue(fetch(shadowOf(web.webView).getLastLoadedUrl()).contains("<p>" + user.uid + "</p>"));
        // The back view closes the dialog.
        web.findViewByName("back").performClick();
        idle();
        assertFalse(web.isAdded());
    }

    @Test
    public void bulletinShownOnceFetched() throws Exception {
        login();
        server.setBulletin("game1", "维护公告", "今晚停服", 0);
        AccountManager.getInstance(activity).getPopupGameMessage(new BulletinCallback(activity), BulletinModel.class);
        await(() -> activity.getFragmentManager().findFragmentByTag("BulletinDialog") != null);
        BaseDialogFragment d = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("BulletinDialog");
        idle();
        assertEquals("今晚停服", text(d, "sy233tv_content"));
        // Showing the bulletin stores its model under "data1" with showCount 1.
        assertEquals(1, ((BulletinModel) KeyValueStore.getInstance().get("data1")).showCount);
        click(d, "sy233tv_close");
        assertFalse(d.isAdded());
    }

    @Test
    public void giftListedForSubAccountAndReceived() throws Exception {
        UserInfo user = login();
        server.addGift("game1", "新手礼包", "金币x100", 5);
        GiftPackageDialog d = show(new GiftPackageDialog(), "GiftPackageDialog");
        // The list and the message views are looked up by fixed numeric ids.
        ListView list = (ListView) d.findViewById(810);
        await(() -> list.getAdapter().getCount() == 1);
        // The gift list request carries the current sub account's id as sonid.
        assertEquals(user.getCurrentSubAccount().id, last("/sdk/game/gifts").params.get("sonid"));
        list.performItemClick(null, 0, 0);
        TextView message = (TextView) ((ViewGroup) d.findViewById(3333)).getChildAt(1);
        await(() -> message.getText().toString().startsWith("礼包码: "));
        // The code shown after receiving matches the code in the adapter's item.
        String code = ((GiftParser.Gift) list.getAdapter().getItem(0)).code;
        assertEquals("礼包码: " + code, message.getText().toString());
        assertEquals(user.getCurrentSubAccount().id, last("/sdk/game/giftreceive").params.get("sonid"));
    }

    @Test
    public void speedStartPauseSetAndRestore() throws Exception {
        SpeedDialog d = show(SpeedDialog.newInstance(), "SpeedDialog");
        // Two adds move the speed from x1 to x3.
        click(d, "sy233bt_add");
        click(d, "sy233bt_add");
        assertEquals("x3", text(d, "sy233tv_speed"));
        click(d, "sy233bt_stop");
        // After starting, the stop button shows the pause text.
        assertEquals("暂停", text(d, "sy233bt_stop"));
        assertEquals(3, SpeedManager.applyCurrentSpeed(activity));
        // One more add while running moves the speed to 4, the value the restart below must
        // restore.
        click(d, "sy233bt_add");                          // changed while running

        reset(SpeedManager.class, "speed", 1);           // a restart: the statics and native rate start over
        reset(SpeedManager.class, "enabled", false);
        reset(SpeedManager.class, "loaded", false);
        SpeedManager.disableSpeed(activity);
        SYAPI.init(activity, "game1");
        // After the restart the rate is 4, the one set while running, so init applied the stored
        // speed.
        assertEquals(4, SpeedManager.apply(false, 1));    // native-lib's rate before this call
        SpeedDialog again = show(SpeedDialog.newInstance(), "SpeedDialog2");
        assertEquals("x4", text(again, "sy233tv_speed"));
        assertTrue(SpeedManager.isRunning());
        click(again, "sy233bt_stop");
        assertFalse(SpeedManager.isRunning());
        // After stopping, the applied speed returns to 1.
        assertEquals(1, SpeedManager.applyCurrentSpeed(activity));
    }

    @Test
    public void floatingButtonDotDragSnapDropAndClick() throws Exception {
        login();
        FloatingButtonHelper h = FloatingButtonHelper.getInstance(activity);
        // The dot flag is stored before show, so the dot appears without any dispatch.
        KeyValueStore.getInstance().put("showDot", "true");              // a stored dot shows at once
        h.show();
        idle();
        assertTrue(h.buttonContainer.isAttachedToWindow());
        assertEquals(View.VISIBLE, h.redDot.getVisibility());
        CallbackDispatcher.getInstance().dispatch("showDot", "FloatingButtonHelper", true, "true");
        // Advances the main looper clock 500 ms so the dispatched change is applied before the dot
        // is checked.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, h.redDot.getVisibility());
        CallbackDispatcher.getInstance().dispatch("showDot", "FloatingButtonHelper", true, "false");
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, h.redDot.getVisibility());

        View button = h.buttonContainer.findViewById(h.VIEW_ID);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // Drags from inside the button to 60 px from the right edge at the same height; the saved
        // position's x equals screen width minus button width, so the button snapped to the right
        // edge.
        drag(button, h.buttonParams.x + 10, h.buttonParams.y + 10, w - 60, h.buttonParams.y + 10);
        FloatingButtonHelper.Position p = (FloatingButtonHelper.Position) KeyValueStore.getInstance().get("Point");
        assertEquals(w - h.buttonParams.width, p.x);

        int hgt = activity.getResources().getDisplayMetrics().heightPixels;
        // Dragging from the stored position to the middle of the screen sets removed.
        drag(button, p.x + 10, p.y + 10, w / 2, hgt / 2);
        assertTrue(h.removed);

        h.show();
        idle();
        View again = h.buttonContainer.findViewById(h.VIEW_ID);
        // A down and up at the same point is a tap; it reaches UserCenterDialog, which the catch
        // checks on the stack.
        try {
            touch(again, MotionEvent.ACTION_DOWN, 5, 5);
            touch(again, MotionEvent.ACTION_UP, 5, 5);
            idle();
            fail("the user centre opened");
        } catch (NullPointerException e) {
            assertNotNull(frameOf(e, UserCenterDialog.class));
        }
    }

    // ---- rules and error paths

    @Test
    public void menuViewFetchesItemsAndReportsClicks() throws Exception {
        login();
        // The menu view is inflated from the popup layout by itself, without opening the user
        // centre.
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "sy233user_center_popu"), null);
        UserCenterMenuView menu = root.findViewById(ResourceUtil.getId(activity, "sy233ll_menu_layout"));
        final List<MenuItem> clicked = new ArrayList<>();
        menu.setOnMenuItemClickListener(clicked::add);
        // The menu fills itself from the server; 5 children means all items arrived.
        await(() -> menu.getChildCount() == 5);
        menu.getChildAt(2).performClick();
        // Clicking child 2, the third item, hands the listener the item with id 3.
        assertEquals(3, clicked.get(0).id);
        assertEquals("礼包", clicked.get(0).name);
    }

    @Test
    public void passwordMistakesSendNothing() throws Exception {
        login();
        UpdateLoginPwdDialog d = show(UpdateLoginPwdDialog.newInstance(""), "UpdateLoginPwd");
        // A confirmation that differs gives a toast and sends nothing.
        type(d, PWD, "xyz789", "xyz788");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(d, PWD, "", "");
        type(d, PWD, "111111", "111111");
        // A password of one repeated digit is refused on the device.
        assertEquals("密码不能设置重复数字", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts above sent a password update.
        assertNull(last("/sdk/user/pwdupdate"));
        type(d, "wrong1", "xyz789", "xyz789");
        // A wrong old password is refused by the server with a toast, and the dialog stays open.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isAdded());
    }

    @Test
    public void giftOutOfStockIsRefused() throws Exception {
        login();
        // A gift with count 0 is listed, but receiving it is refused.
        server.addGift("game1", "限量礼包", "", 0);
        GiftPackageDialog d = show(new GiftPackageDialog(), "GiftPackageDialog");
        ListView list = (ListView) d.findViewById(810);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        await(() -> "礼包不可领取".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void speedStaysWithinOneToTen() throws Exception {
        SpeedDialog d = show(SpeedDialog.newInstance(), "SpeedDialog");
        // Subtracting at x1 keeps x1, and twelve adds stop at x10.
        click(d, "sy233bt_sub");
        assertEquals("x1", text(d, "sy233tv_speed"));
        for (int i = 0; i < 12; i++) click(d, "sy233bt_add");
        assertEquals("x10", text(d, "sy233tv_speed"));
    }

    @Test
    public void emptyBulletinIsNotShown() throws Exception {
        login();
        AccountManager.getInstance(activity).getPopupGameMessage(new BulletinCallback(activity), BulletinModel.class);
        // No bulletin was set; after the request is seen, the looper is pumped for a while so a
        // late reply would have shown a dialog.
        await(() -> last("/sdk/user3rd/popgamemsg") != null);
        for (int i = 0; i < 10; i++) { idle(); Thread.sleep(20); }
        assertNull(activity.getFragmentManager().findFragmentByTag("BulletinDialog"));
    }

    // ---- helpers

    /** A phone user with a password and one sub account, logged in as LoginDialog does. */
    private UserInfo login() throws Exception {
        AccountManager am = AccountManager.getInstance(activity);
        // Each step waits for its "ok" before the next starts, since each needs the previous
        // result.
        am.requestVerifyCode("t", PHONE, "1", "ok", "fail");
        await(() -> results.size() == 1);
        // Registers with the encoded password and the code the stub server issued for this phone.
        am.register("t", true, PHONE, PasswordEncoder.encode(PWD), server.verifyCode(PHONE, "1"), "ok", "fail");
        await(() -> results.size() == 2);
        LoginModel model = new LoginModel();
        model.uName = PHONE;
        model.setPwd(PasswordEncoder.encode(PWD), false);
        am.login(null, model, "ok", "fail");
        await(() -> results.size() == 3);
        // Creates one sub account for the logged-in uid.
        am.registerSubAccount(am.getUserInfo().uid, "小号1", "t", "ok", "fail");
        await(() -> results.size() == 4);
        UserInfo user = am.getUserInfo();
        // Saves the first sub account on the user and stores the user back through setUserInfo.
        user.saveSubAccount(user.son.get(0));
        am.setUserInfo(user);
        return user;
    }

    /**
     * CallbackDispatcher calls this by its id "ok"; it only counts calls.
     */
    @CallbackMethad(id = "ok")
    private void ok(Object... args) {
        results.add("ok");
    }

    @CallbackMethad(id = "fail")
    private void failed(Object... args) {
        // Any failed request aborts the test with the message passed as args[1].
        throw new AssertionError("request failed: " + args[1]);
    }

    /**
     * Fills old, new and confirm fields, then clicks confirm and idles.
     */
    private void type(BaseDialogFragment d, String old, String pwd, String confirm) throws Exception {
        ((EditText) d.findViewByName("sy233et_old_pwd")).setText(old);
        ((EditText) d.findViewByName("sy233et_new_pwd")).setText(pwd);
        ((EditText) d.findViewByName("sy233et_confirm_pwd")).setText(confirm);
        click(d, "sy233bt_confirm");
    }

    /**
     * Down, a move to the midpoint, a move to the end, then up; the looper is then advanced 300 ms
     * so the work after the drop runs.
     */
    private void drag(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // One event whose down time and event time are now, with no meta state; it is recycled
        // after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Idling after show lets the fragment create its view before the caller looks up views.
     */
    private <T extends DialogFragment> T show(T d, String tag) {
        d.show(activity.getFragmentManager(), tag);
        idle();
        return d;
    }

    private void click(BaseDialogFragment d, String name) {
        d.findViewByName(name).performClick();
        idle();
    }

    private String text(BaseDialogFragment d, String name) {
        return ((TextView) d.findViewByName(name)).getText().toString();
    }

    /**
     * Unlike request in UpdateTest, this returns the most recent request with exactly this path,
     * or null.
     */
    private StandInServer.Request last(String path) {
        StandInServer.Request found = null;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) found = r;
        }
        return found;
    }

    private static String fetch(String url) throws Exception {
        // The "\\A" delimiter makes the whole stream one token, so next returns the entire body.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /**
     * First stack frame whose class is cls, or null if none.
     */
    private static StackTraceElement frameOf(Throwable e, Class<?> cls) {
        for (StackTraceElement f : e.getStackTrace()) {
            if (f.getClassName().equals(cls.getName())) return f;
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, each advancing the looper clock 20 ms and sleeping 20 ms, then idles
     * once more and asserts the condition.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
        assertTrue(done.call());
    }

    /**
     * Sets a static field of any access; Field.set unboxes the value for primitive fields such as
     * speed and enabled.
     */
    private static void reset(Class<?> cls, String field, Object value) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
