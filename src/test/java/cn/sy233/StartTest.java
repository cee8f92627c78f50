/*
 * Robolectric tests of the SDK's start, driven from an ExampleGameActivity whose creation runs
 * SYAPI.init. setUp nulls the static instance fields of AccountManager, LoginCallbackManager and
 * DialogStack by reflection, so each test begins with new singletons, then starts a StandInServer
 * before the game activity is built. The ILoginCallback records every callback as text in reached,
 * and tests assert on that list and on the request paths the server recorded. The login screens
 * cannot be inflated, so tests that reach them expect Resources.NotFoundException.
 */
package cn.sy233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;

import cn.sy233.example.ExampleGameActivity;
import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * The SDK's start: init, the login start, the silent login of a stored user, a rejected token
 * and logout, each from the game's calls on SYAPI.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;
    private ExampleGameActivity game;
    private final List<String> reached = new ArrayList<>();
    /**
     * Each callback becomes one string in reached; loginSuccess keeps its JSON so tests can read
     * the token and sub id from it.
     */
    private final ILoginCallback callback = new ILoginCallback() {
        public void loginSuccess(String json) { reached.add("success " + json); }
        public void onLogout() { reached.add("logout"); }
        public void loginError(int code, String msg) { reached.add("error " + code); }
    };

    @Before
    public void setUp() throws Exception {
        // Reset before building the activity, whose init then works with new instances.
        reset(AccountManager.class, LoginCallbackManager.class, DialogStack.class);
        server = StandInServer.start();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initStoresGameAndReportsDevice() throws Exception {
        assertEquals(ExampleGameActivity.GAME_KEY, ((GameInfo) KeyValueStore.getInstance().get("gameInfo")).appKey);
        // The device report is sent asynchronously after init.
        await(() -> paths().contains("/sdk/rpt/device"));
        // The update check returns at once on Android 9 and later (UpdateChecker:27).
        assertFalse(paths().contains("/api/update/getUpdateInfo"));
    }

    @Test
    public void initAgainInARecreatedActivityReportsEachResumeOnce() throws Exception {
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        controller.recreate();
        await(() -> opens() == 3);      // the set-up game, this one and its recreation
        // A pause and resume add exactly one more reported open.
        controller.pause().resume();
        await(() -> opens() == 4);
        // Waits, then checks that no extra open arrives late.
        Thread.sleep(300);
        assertEquals(4, opens());
    }

    @Test
    public void loginWithoutStoredUserStopsAtBlankLoginLayout() {
        SYAPI.login(game, callback);
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if idling does not throw.
            fail("LoginDialog's layout name is blank");
        } catch (Resources.NotFoundException expected) {
        }
        // The failed inflation calls no login callback.
        assertTrue(reached.isEmpty());
    }

    @Test
    public void storedUserLogsInSilentlyThroughSubAccount() throws Exception {
        UserInfo user = storedUser("player1", "secret1");
        final AccountManager accounts = AccountManager.getInstance(game);
        // Creates a sub-account on the server; the stored user's son list fills once it answers.
        accounts.registerSubAccount(user.uid, "hero", null, null, null);
        await(() -> accounts.getUserInfo().son != null && !accounts.getUserInfo().son.isEmpty());
        String subId = accounts.getUserInfo().son.get(0).id;
        // Storing the sub id is what makes the silent login choose that sub, as the assertion
        // below checks.
        KeyValueStore.getInstance().put("currentSubId", subId);

        SYAPI.login(game, callback);
        await(() -> !reached.isEmpty());
        assertTrue(reached.get(0), reached.get(0).startsWith("success ") && reached.get(0).contains(subId));
        assertTrue(paths().contains("/sdk/user/loginson"));
    }

    @Test
    public void storedGuestGetsItsSubAccountsToken() throws Exception {
        LoginModel guest = new LoginModel();
        guest.loginType = LoginModel.GUEST_TYPE;
        AccountManager.getInstance(game).login(null, guest, null, null, null);
        await(() -> AccountManager.getInstance(game).getUserInfo() != null);

        SYAPI.login(game, callback);
        await(() -> !reached.isEmpty());
        // Strips the "success " prefix to parse the JSON that loginSuccess received.
        String token = JSON.parseObject(reached.get(0).substring("success ".length())).getString("token");
        assertFalse(token.isEmpty());
        // Stored so that the sub-account login below sends this token.
        KeyValueStore.getInstance().put("token", token);
        // An array lets the anonymous callback write the code; 0 means not answered yet.
        final int[] code = new int[1];
        AccountManager.getInstance(game).loginSubAccount(AccountManager.getInstance(game).getUserInfo().son.get(0), new RequestCallback() {
            public void onSuccess(int c, ApiResponse response) { code[0] = c; }
            public void onFailure(int c, String message) { code[0] = c; }
        });
        await(() -> code[0] != 0);
        assertEquals(ApiRequest.SUCCESS_CODE, code[0]);
    }

    @Test
    public void wrongPasswordToastsAndReturnsToTheLoginForm() throws Exception {
        storedUser("player2", "secret2");
        UserInfo user = AccountManager.getInstance(game).getUserInfo();
        // Overwrites the stored password so the silent login is refused.
        user.loginModel.setPwd(PasswordEncoder.encode("wrong"), false);
        AccountManager.getInstance(game).setUserInfo(user);

        SYAPI.login(game, callback);
        try {
            // Inflating the login form throws before any toast can be checked.
            await(() -> ShadowToast.getLatestToast() != null);
            fail("the login form's layout name is blank");
        } catch (Resources.NotFoundException expected) {
        }
        // The refused user is removed from AccountManager.
        assertEquals(null, AccountManager.getInstance(game).getUserInfo());
        assertTrue(reached.isEmpty());
        int logins = 0;
        for (String path : paths()) {
            logins += path.equals("/sdk/user3rd/login") ? 1 : 0;
        }
        // The stored login and the failed one: the failed user is not retried.
        assertEquals(2, logins);
    }

    @Test
    public void rejectedTokenIsRefreshedByLoggingInAgain() throws Exception {
        storedUser("player3", "secret3");
        // Revoked on the server so the next request with it is refused.
        String oldToken = (String) KeyValueStore.getInstance().get("token");
        server.revokeToken(oldToken);
        // codes[0] takes the sub login's code, and codes[1] the refresh result, with 1 for
        // success.
        final int[] codes = new int[2];
        UserInfo.SubAccount sub = new UserInfo.SubAccount();
        sub.id = "1";
        AccountManager.getInstance(game).loginSubAccount(sub, new RequestCallback() {
            public void onSuccess(int code, ApiResponse response) { codes[0] = code; }
            public void onFailure(int code, String message) { codes[0] = code; }
        });
        await(() -> codes[0] != 0);
        // The revoked token is refused with 401.
        assertEquals(401, codes[0]);

        LoginCallbackManager.getInstance().requestUserInfo(game, new AccountManager.LoginListener() {
            public void onSuccess(UserInfo userInfo) { codes[1] = 1; }
            public void onFailure(int code, String errMsg) { codes[1] = code; }
        });
        await(() -> codes[1] != 0);
        assertEquals(1, codes[1]);
        // The refresh logged in again and stored a new token.
        assertNotEquals(oldToken, KeyValueStore.getInstance().get("token"));
    }

    @Test
    public void failedRefreshLogsTheGameOut() throws Exception {
        SYAPI.login(game, callback);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Resources.NotFoundException blankLoginLayout) {
        }
        // The blank login layout stopped the game's fragment manager and left the half-made
        // login dialog on the stack; the dialog opens elsewhere.
        reset(DialogStack.class);
        android.app.Activity other = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BulletinDialog dialog = BulletinDialog.newInstance(null);
        dialog.show(other.getFragmentManager(), "BulletinDialog");
        shadowOf(Looper.getMainLooper()).idle();
        // No stored user: the refresh fails (501), DialogCallback clears the session and closes.
        dialog.refreshUserInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the logout callback fired.
        assertEquals("[logout]", reached.toString());
        // The dialog was closed after the session was cleared.
        assertFalse(dialog.isAdded());
    }

    /**
     * Registers a user by name on the stand-in and logs in with the stored password model, as
     * the register and login dialogs do.
     */
    private UserInfo storedUser(String name, String plainPwd) throws Exception {
        AccountManager accounts = AccountManager.getInstance(game);
        String pwd = PasswordEncoder.encode(plainPwd);
        // Registration adds a login history entry whose model holds the name and encoded password.
        accounts.register(null, false, name, pwd, null, "registered", "registerFailed");
        await(() -> !accounts.isLoginHistoryEmpty());
        LoginModel model = accounts.getLastLoginModel();
        // The model is logged in as a named user.
        model.loginType = LoginModel.USER_type;
        final UserInfo[] user = new UserInfo[1];
        accounts.login(null, model, null, null, new AccountManager.LoginListener() {
            public void onSuccess(UserInfo userInfo) { user[0] = userInfo; }
            // Any login failure fails the test at once.
            public void onFailure(int code, String errMsg) { fail(code + " " + errMsg); }
        });
        await(() -> user[0] != null);
        return user[0];
    }

    private int opens() {
        int opens = 0;
        for (StandInServer.Request request : server.requests()) {
            // Each launch report carries an "opens" JSON array; summing its sizes counts opens
            // even when one report holds several.
            opens += request.path.equals("/sdk/rpt/launch") ? JSON.parseArray(request.params.get("opens")).size() : 0;
        }
        return opens;
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            paths.add(request.path);
        }
        return paths;
    }

    static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> c : singletons) {
            // Requires a static field named exactly "instance"; otherwise getDeclaredField throws
            // NoSuchFieldException.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A null receiver because the field is static.
            f.set(null, null);
        }
    }

    /**
     * Up to 200 rounds of idling the main looper, checking, then sleeping 25 ms: about 5 s. Unlike
     * PaymentTest's await it does not move the clock forward, so only work already due runs, and
     * exceptions raised while idling, such as a failed inflation, reach the caller.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
