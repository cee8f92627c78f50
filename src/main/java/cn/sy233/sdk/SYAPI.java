package cn.sy233.sdk;

import android.app.Activity;

import cn.sy233.AccountManager;
import cn.sy233.CallbackDispatcher;
import cn.sy233.DeviceInfo;
import cn.sy233.GameChargeDialog;
import cn.sy233.KeyValueStore;
import cn.sy233.LoginCallbackManager;
import cn.sy233.PayController;
import cn.sy233.ReportManager;
import cn.sy233.StatsLifecycleCallbacks;
import cn.sy233.UpdateChecker;
import cn.sy233.UserCenterDialog;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.usercenter.controller.SpeedManager;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * What the game calls: init on the main thread, then login and the user centre.
 */
public class SYAPI {
    private static final StatsLifecycleCallbacks STATS = new StatsLifecycleCallbacks();

    /**
     * Hands the SDK the game's context and key, applies the kept game speed, then checks for an
     * update and reports the device. Called again by a recreated activity, it keeps one set of
     * stats callbacks.
     */
    public static void init(Activity activity, String appKey) {
        KeyValueStore.init(activity);
        activity.getApplication().unregisterActivityLifecycleCallbacks(STATS);
        activity.getApplication().registerActivityLifecycleCallbacks(STATS);
        DeviceInfo.appContext = activity.getApplicationContext();
        GameInfo gameInfo = new GameInfo();
        gameInfo.appKey = appKey;
        KeyValueStore.getInstance().put("gameInfo", gameInfo);
        CallbackDispatcher.getInstance();
        SpeedManager.init(activity);
        new UpdateChecker(activity).checkUpdate();
        ReportManager.getInstance(activity.getApplicationContext()).reportDevice();
    }

    public static void login(Activity activity, ILoginCallback callback) {
        LoginCallbackManager.getInstance().startLogin(activity, callback);
    }

    /**
     * After login: the game's role on the current sub account, kept with the user, sent to the
     * server and carried by the game's orders.
     */
    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        AccountManager accountManager = AccountManager.getInstance(activity);
        UserInfo userInfo = accountManager.getUserInfo();
        userInfo.getCurrentSubAccount().setRoleData(roleId, roleName, roleLevel, zoneId, zoneName);
        accountManager.setUserInfo(userInfo);
        accountManager.loginGame(null);
    }

    public static void startUserCenter(Activity activity) {
        new UserCenterDialog().show(activity.getFragmentManager(), "UserCenterDialog");
    }

    /**
     * Opens the purchase dialog for the game's order; the result goes to the ids the request names.
     */
    public static void pay(Activity activity, PayController.PayRequest request) {
        GameChargeDialog.show(activity, request);
    }
}
