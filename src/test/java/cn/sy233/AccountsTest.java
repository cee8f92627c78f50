/*
 * Robolectric tests drive the account dialogs as a user would: show a dialog fragment, type into
 * views found by resource name, click, and let the main looper run queued work. A test server
 * started in setUp issues verification codes and records requests, so tests read codes back from
 * it. StartTest.reset is called for the account, callback and dialog classes before each test, and
 * helpers such as storedUser and phoneUser create a logged-in user before a flow starts.
 * Asynchronous steps are awaited by condition.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.usercenter.dialog.QQAuthDialog;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * PWD has six characters; the rules test shows a three-character password refused as too
     * short.
     */
    private static final String PHONE = "13800000001", PWD = "abc123";
    private StandInServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Callback ids reached through the dispatcher, in order; tests compare its string form, such
     * as "[onRegisterByPhone]".
     */
    private final List<String> reached = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // These classes are reset before each test, then the server starts before the activity and
        // SYAPI.init, so it is running before the SDK is initialised.
        StartTest.reset(AccountManager.class, LoginCallbackManager.class, DialogStack.class);
        server = StandInServer.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        SYAPI.init(activity, "game1");
        // Registering this instance under "AccountsTest" lets dialogs reach its @CallbackMethad
        // methods by id, as RegisterByPhoneDialog.newInstance("onRegisterByPhone") does.
        CallbackDispatcher.getInstance().register("AccountsTest", this);
    }

    @After
    public void tearDown() {
        // Unregistered and stopped so the next test starts with its own server and instance.
        CallbackDispatcher.getInstance().unregister("AccountsTest");
        server.stop();
    }

    /**
     * Never called directly; reaching it proves the dialog dispatched its callback id.
     */
    @CallbackMethad(id = "onRegisterByPhone")
    private void onRegisterByPhone() {
        reached.add("onRegisterByPhone");
    }

    // ---- jobs

    @Test
    public void registerByPhone() throws Exception {
        // Full phone registration: request a code, type the code the server issued, set a
        // password, confirm; the form closes and the phone becomes the last login.
        RegisterByPhoneDialog d = show(RegisterByPhoneDialog.newInstance("onRegisterByPhone"), "RegisterByPhone");
        type(d, "sy233et_phone", PHONE);
        click(d, "sy233bt_send_code");
        await(() -> server.verifyCode(PHONE, "1") != null);
        assertFalse(view(d, "sy233bt_send_code").isEnabled());          // counting down
        type(d, "sy233et_code", server.verifyCode(PHONE, "1"));
        type(d, "sy233et_pwd", PWD);
        click(d, "sy233bt_confirm");
        await(() -> !d.isAdded());
        assertEquals(PHONE, AccountManager.getInstance(activity).getLastLoginModel().uName);
        // The saved login holds the encoded password, not the typed one.
        assertEquals(PasswordEncoder.encode(PWD), AccountManager.getInstance(activity).getLastLoginModel().getPwd());
        assertEquals("[onRegisterByPhone]", reached.toString());
    }

    @Test
    public void registerByTypedUserNameThenOfferToBindPhone() throws Exception {
        // The user-name form is opened from the phone form and reports through the phone form's
        // callback id.
        RegisterByPhoneDialog phoneForm = show(RegisterByPhoneDialog.newInstance("onRegisterByPhone"), "RegisterByPhone");
        click(phoneForm, "bt_regster_by_username");
        // It is looked up by tag because the phone form's button opened it.
        BaseDialogFragment d = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("RegisterByUserName");
        type(d, "sy233et_username", "player01");
        type(d, "sy233et_pwd", PWD);
        click(d, "sy233bt_confirm");
        await(() -> !phoneForm.isAdded());                  // the phone form reports and closes
        assertEquals("[onRegisterByPhone]", reached.toString());
        assertEquals("player01", AccountManager.getInstance(activity).getLastLoginModel().uName);
        clickDialog("bt_ok");                               // "绑定": logs in, then offers the phone binding
        await(() -> activity.getFragmentManager().findFragmentByTag("BindOrUnbindPhoneDialog") != null);
        assertEquals("player01", AccountManager.getInstance(activity).getUserInfo().uName);
    }

    @Test
    public void registerByGeneratedUserName() throws Exception {
        // External storage is reported as mounted so the file check at the end can pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RegisterByUserNameDialog d = show(RegisterByUserNameDialog.newInstance(""), "RegisterByUserName");
        click(d, "sy233bt_gen");
        // The test waits until the name field fills before reading it.
        await(() -> text(d, "sy233et_username").length() > 0);
        String name = text(d, "sy233et_username");
        click(d, "sy233bt_confirm");
        await(() -> !AccountManager.getInstance(activity).isLoginHistoryEmpty());
        assertEquals(name, AccountManager.getInstance(activity).getLastLoginModel().uName);
        assertTrue(new java.io.File(Environment.getExternalStorageDirectory(), name + "自动注册账号.png").exists()); // generated: saved as an image
        clickDialog("bt_cancel");                           // no binding: the form closes
        idle();
        assertFalse(d.isAdded());
    }

    /**
     * Showing the splash must throw Resources.NotFoundException from
     * PrepareLoginDialog.onCreateView; reaching fail means the splash opened, and any other throw
     * site fails the frame check.
     */
    @Test
    public void loginSplashAndGuestStartStopAtBlankLayouts() throws Exception {
        UserInfo guest = new UserInfo();
        guest.loginModel = new LoginModel();
        guest.loginModel.loginType = LoginModel.GUEST_TYPE;
        try {
            show(new PrepareLoginDialog(null, guest), PrepareLoginDialog.TAG);
            fail("the splash opened");
        } catch (Resources.NotFoundException e) {
            assertEquals("onCreateView", frame(e, PrepareLoginDialog.class).getMethodName());
        }
        // Around the splash the guest login itself goes through: a guest user with one sub account.
        UserInfo user = login(guest.loginModel);
        assertEquals(1, user.son.size());
    }

    @Test
    public void subAccountsChooseCreateRenameAndLogin() throws Exception {
        // A logged-in user must exist first, so SYAPI.login goes on to the sub account chooser.
        storedUser("player02");
        final List<String> game = new ArrayList<>();
        // The game's callback records either the login JSON or "error <code>".
        SYAPI.login(activity, new ILoginCallback() {
            public void loginSuccess(String json) { game.add(json); }
            public void onLogout() { }
            public void loginError(int code, String msg) { game.add("error " + code); }
        });
        await(() -> fragment("SubAccountDialog") != null);
        SubAccountDialog chooser = (SubAccountDialog) fragment("SubAccountDialog");
        GridView grid = (GridView) view(chooser, "gv_sub_account");
        assertEquals(1, grid.getCount());                              // only the add tile
        // With only the add tile present, position 0 opens the create form.
        grid.performItemClick(null, 0, 0);
        BaseDialogFragment create = (BaseDialogFragment) fragment("CreateSubAccount");
        click(create, "bt_commit");
        // An empty name is refused with a toast and the form stays open.
        assertEquals("请输入小号名称", ShadowToast.getTextOfLatestToast());
        type(create, "et_name", "hero");
        click(create, "bt_commit");
        // Two items: the new sub account plus the add tile.
        await(() -> !create.isAdded() && grid.getCount() == 2);
        UserInfo.SubAccount sub = AccountManager.getInstance(activity).getSubAccounts().get(0);
        assertEquals("hero", sub.nickname);

        // Position 0 now holds the sub account, not the add tile.
        grid.performItemClick(null, 0, 0);
        clickDialog("bt_cancel");                                       // 修改昵称
        BaseDialogFragment rename = (BaseDialogFragment) fragment("CreateSubAccount");
        type(rename, "et_name", "hero2");
        click(rename, "bt_commit");
        await(() -> !rename.isAdded());
        assertEquals("hero2", AccountManager.getInstance(activity).getSubAccounts().get(0).nickname);

        grid.performItemClick(null, 0, 0);
        clickDialog("bt_ok");                                           // 登录游戏
        await(() -> !game.isEmpty());
        // The JSON must carry the chosen sub account's id; on failure the JSON is the message.
        assertTrue(game.get(0), game.get(0).contains(sub.id));
        // called searches the server's request log by path.
        assertTrue(called("/sdk/user/loginson"));
    }

    @Test
    public void userNameUserBindsPhone() throws Exception {
        storedUser("player03");
        AccountSecurityFragment security = show(new AccountSecurityFragment(), "AccountSecurityDialog");
        click(security, "sy233bt_bind_phone");
        BaseDialogFragment bind = (BaseDialogFragment) fragment("BindOrUnbindPhoneDialog");
        type(bind, "sy233et_phone", PHONE);
        click(bind, "sy233bt_send_code");
        // The bind form's code is read back from the server under "5", unlike registration's "1".
        await(() -> server.verifyCode(PHONE, "5") != null);
        type(bind, "sy233et_code", server.verifyCode(PHONE, "5"));
        click(bind, "sy233bt_confirm");
        await(() -> !bind.isAdded());
        assertEquals(PHONE, AccountManager.getInstance(activity).getUserInfo().phone);
    }

    @Test
    public void phoneUserBindsUserNameThenUnbindsPhone() throws Exception {
        // Starts as a phone-registered user, then binds a user name confirmed in a dialog.
        phoneUser();
        AccountSecurityFragment security = show(new AccountSecurityFragment(), "AccountSecurityDialog");
        click(security, "sy233bt_bind_username");
        BaseDialogFragment name = (BaseDialogFragment) fragment("BindUserNameDialog");
        type(name, "sy233et_username", "player04");
        click(name, "sy233bt_confirm");
        clickDialog("bt_ok");
        await(() -> "player04".equals(AccountManager.getInstance(activity).getUserInfo().uName));

        click(security, "sy233bt_bind_phone");                          // bound: unbind
        BaseDialogFragment unbind = (BaseDialogFragment) fragment("BindOrUnbindPhoneDialog");
        // The unbind form comes prefilled with the bound phone.
        assertEquals(PHONE, text(unbind, "sy233et_phone"));
        click(unbind, "sy233bt_send_code");
        await(() -> server.verifyCode(PHONE, "6") != null);
        type(unbind, "sy233et_code", server.verifyCode(PHONE, "6"));
        click(unbind, "sy233bt_confirm");
        clickDialog("bt_ok");
        await(() -> !unbind.isAdded());
        StartTest.reset(AccountManager.class, KeyValueStore.class);     // as after a restart
        KeyValueStore.init(activity);
        AccountManager accounts = AccountManager.getInstance(activity);
        // After reloading, the phone is gone, the login model uses the bound user name, and no
        // saved login still uses the phone as its name.
        assertEquals("", accounts.getUserInfo().phone);
        assertEquals("player04", accounts.getUserInfo().loginModel.uName);
        for (LoginModel m : accounts.getLoginHistory()) {
            assertFalse(PHONE.equals(m.uName));
        }
    }

    @Test
    public void qqBindUnbindAndLogin() throws Exception {
        storedUser("player05");
        AccountSecurityFragment security = show(new AccountSecurityFragment(), "AccountSecurityDialog");
        click(security, "sy233bt_bindqq");
        QQAuthDialog bind = (QQAuthDialog) fragment("QQAuthDialog");
        // authorize returns the openId the server put into the page, which binding must store.
        String openId = authorize(bind, "friend");
        await(() -> !bind.isAdded());
        assertEquals(openId, AccountManager.getInstance(activity).getUserInfo().openIdQQ);

        click(security, "sy233bt_bindqq");                              // now: unbind
        clickDialog("bt_ok");
        await(() -> "".equals(AccountManager.getInstance(activity).getUserInfo().openIdQQ));

        final UserInfo[] user = new UserInfo[1];
        // Used for login this time; the listener fills user[0], and the test expects loginType 3
        // and the nickname passed to authorize.
        QQAuthDialog login = show(QQAuthDialog.newInstance(listener(user), false, false), "QQAuthDialog");
        authorize(login, "friend");
        await(() -> user[0] != null);
        assertEquals(3, user[0].loginType);
        assertEquals("friend", user[0].nicknameQQ);
    }

    @Test
    public void qqBindKeepsItsModeWhenTheActivityIsRecreated() throws Exception {
        storedUser("player08");
        click(show(new AccountSecurityFragment(), "AccountSecurityDialog"), "sy233bt_bindqq");
        controller.recreate();
        activity = controller.get();
        QQAuthDialog bind = (QQAuthDialog) fragment("QQAuthDialog");
        String openId = authorize(bind, "pal");
        await(() -> !bind.isAdded());
        UserInfo user = AccountManager.getInstance(activity).getUserInfo();
        assertEquals("player08", user.uName);
        assertEquals(openId, user.openIdQQ);
    }

    @Test
    public void forgotPasswordResetByPhoneCode() throws Exception {
        // The forgotten-password form is reached from the login password screen, then the password
        // is reset by phone code.
        phoneUser();
        AccountSecurityFragment security = show(new AccountSecurityFragment(), "AccountSecurityDialog");
        click(security, "sy233ll_login_pwd");
        click((BaseDialogFragment) fragment("UpdateLoginPwd"), "sy233tv_forget");
        resetPassword((ForgetPayPwdDialog) fragment("ForgetPayPwdDialog"), "new456");
        StartTest.reset(AccountManager.class, KeyValueStore.class);     // after a restart the saved
        KeyValueStore.init(activity);                                   // logins use the new password
        assertEquals(PHONE, login(AccountManager.getInstance(activity).getLastLoginModel()).phone);
    }

    @Test
    public void forgotPasswordWithNoStoredUser() throws Exception {
        // Here the reset form is opened directly after logout, and the last saved login gets the
        // new encoded password before logging in.
        phoneUser();
        AccountManager.getInstance(activity).logout();
        resetPassword(show(ForgetPayPwdDialog.newInstance(""), "ForgetPayPwdDialog"), "new789");
        LoginModel model = AccountManager.getInstance(activity).getLastLoginModel();
        model.setPwd(PasswordEncoder.encode("new789"), false);
        assertEquals(PHONE, login(model).phone);
    }

    // ---- rules and error paths

    @Test
    public void emptyCodeShortPasswordAndWrongCodeAreRefused() throws Exception {
        // Each rule is checked in turn: phone format when asking for a code, password length, then
        // an empty code, each answered by a toast; a wrong code is refused by the server.
        RegisterByPhoneDialog d = show(RegisterByPhoneDialog.newInstance(""), "RegisterByPhone");
        type(d, "sy233et_phone", "1380000");
        click(d, "sy233bt_send_code");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(d, "sy233et_phone", PHONE);
        type(d, "sy233et_pwd", "abc");
        click(d, "sy233bt_confirm");
        assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());
        type(d, "sy233et_pwd", PWD);
        click(d, "sy233bt_confirm");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(d, "sy233et_code", "000000");
        click(d, "sy233bt_confirm");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open and nothing was saved as a login.
        assertTrue(d.isAdded());
        assertTrue(AccountManager.getInstance(activity).isLoginHistoryEmpty());
    }

    @Test
    public void refusedCodeRequestEndsTheCountdown() throws Exception {
        // The phone is registered first, so asking for a registration code with it is refused.
        phoneUser();
        RegisterByPhoneDialog d = show(RegisterByPhoneDialog.newInstance(""), "RegisterByPhone");
        type(d, "sy233et_phone", PHONE);                  // already registered
        click(d, "sy233bt_send_code");
        await(() -> "手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // The send button is enabled again once the refusal arrives.
        assertTrue(view(d, "sy233bt_send_code").isEnabled());
    }

    @Test
    public void takenUserNameAndShortNameAreRefused() throws Exception {
        // Makes "player07" an existing user name.
        storedUser("player07");
        click(show(RegisterByPhoneDialog.newInstance(""), "RegisterByPhone"), "bt_regster_by_username");
        BaseDialogFragment d = (BaseDialogFragment) fragment("RegisterByUserName");
        type(d, "sy233et_username", "pl");
        type(d, "sy233et_pwd", PWD);
        click(d, "sy233bt_confirm");
        assertEquals("用户名长度不够", ShadowToast.getTextOfLatestToast());
        type(d, "sy233et_username", "player07");
        // Counting toasts before the click lets the test see exactly how many appear for it.
        int toasts = ShadowToast.shownToastCount();
        click(d, "sy233bt_confirm");
        await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());      // only the form that asked
        assertTrue(d.isAdded());
    }

    // ---- helpers

    private void resetPassword(ForgetPayPwdDialog d, String pwd) throws Exception {
        // Codes for the reset are read back under "6".
        type(d, "sy233et_phone", PHONE);
        click(d, "sy233bt_send_code");
        await(() -> server.verifyCode(PHONE, "6") != null);
        type(d, "sy233et_code", server.verifyCode(PHONE, "6"));
        type(d, "sy233et_pwd", pwd);
        click(d, "sy233bt_confirm");
        await(() -> !d.isAdded());
    }

    private void storedUser(String name) throws Exception {
        // Registers a user-name account, waits for it in login history, then logs in with it as a
        // user-name login.
        AccountManager accounts = AccountManager.getInstance(activity);
        accounts.register(null, false, name, PasswordEncoder.encode(PWD), null, "registered", "registerFailed");
        await(() -> !accounts.isLoginHistoryEmpty());
        LoginModel model = accounts.getLastLoginModel();
        model.loginType = LoginModel.USER_type;
        login(model);
    }

    private void phoneUser() throws Exception {
        // Requests a code, registers the phone with it, and logs in as that phone user.
        AccountManager accounts = AccountManager.getInstance(activity);
        accounts.requestVerifyCode(null, PHONE, "1", null, null);
        await(() -> server.verifyCode(PHONE, "1") != null);
        accounts.register(null, true, PHONE, PasswordEncoder.encode(PWD), server.verifyCode(PHONE, "1"), "registered", "registerFailed");
        await(() -> !accounts.isLoginHistoryEmpty());
        login(accounts.getLastLoginModel());
    }

    private UserInfo login(LoginModel model) throws Exception {
        // A one-element array carries the user out of the anonymous listener; the wait ends once
        // it is filled.
        final UserInfo[] user = new UserInfo[1];
        AccountManager.getInstance(activity).login(null, model, null, null, listener(user));
        await(() -> user[0] != null);
        return user[0];
    }

    private static AccountManager.LoginListener listener(final UserInfo[] user) {
        return new AccountManager.LoginListener() {
            public void onSuccess(UserInfo userInfo) { user[0] = userInfo; }
            // Any login failure fails the test with its code and message.
            public void onFailure(int code, String errMsg) { fail(code + " " + errMsg); }
        };
    }

    /** Loads the stand-in's OAuth result page for a QQ name and makes the page's jsInterface call. */
    private String authorize(QQAuthDialog dialog, String name) throws Exception {
        // The dialog's WebView is found by a fixed view id.
        WebView web = (WebView) dialog.getView().findViewById(6001);
        // Waits until the WebView has loaded a URL.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page is fetched straight from the server; the "\\A" delimiter makes next() return
        // the whole response as one token.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl() + "/done?name=" + name).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the three quoted arguments of the page's onQQLogin call; the first is returned
        // as the openId.
        Matcher m = Pattern.compile("onQQLogin\\(\"([^\"]*)\",\"([^\"]*)\",\"([^\"]*)\"\\)").matcher(page);
        assertTrue(page, m.find());
        Object js = shadowOf(web).getJavascriptInterface("jsInterface");
        // getJavascriptInterface returns a plain Object, so the method is found and called by
        // reflection; setAccessible allows the call when the class is not public.
        Method call = js.getClass().getMethod("onQQLogin", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(js, m.group(1), m.group(2), m.group(3));
        return m.group(1);
    }

    /**
     * Idling after show commits the transaction and creates the view, so the returned dialog has
     * one.
     */
    private <T extends DialogFragment> T show(T dialog, String tag) {
        dialog.show(activity.getFragmentManager(), tag);
        idle();
        return dialog;
    }

    private DialogFragment fragment(String tag) {
        // Pending fragment work runs first so a dialog opened by the last click can be found.
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static android.view.View view(DialogFragment d, String name) {
        // IDs are resolved by resource name; a missing view fails with that name.
        android.view.View v = d.getView().findViewById(ResourceUtil.getId(d.getActivity(), name));
        assertNotNull(name, v);
        return v;
    }

    private static String text(DialogFragment d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    /**
     * Sets text directly, without key events.
     */
    private void type(DialogFragment d, String name, String text) {
        ((TextView) view(d, name)).setText(text);
    }

    private void click(DialogFragment d, String name) {
        view(d, name).performClick();
        // Idling lets work posted by the click run before the next step.
        idle();
    }

    private void clickDialog(String name) {
        idle();
        // Targets the most recently shown Dialog rather than a fragment found by tag.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getId(activity, name)).performClick();
        idle();
    }

    private boolean called(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first stack frame in class c; finding none raises an AssertionError carrying e.
     */
    private static StackTraceElement frame(Throwable e, Class<?> c) {
        for (StackTraceElement el : e.getStackTrace()) {
            if (el.getClassName().equals(c.getName())) {
                return el;
            }
        }
        throw new AssertionError("no frame of " + c, e);
    }

    private static void idle() {
        // Runs every task currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        StartTest.await(condition);
    }
}
