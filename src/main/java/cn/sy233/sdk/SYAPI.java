package cn.sy233.sdk;

import android.app.Activity;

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
import cn.sy233.sdk.usercenter.model.GameInfo;

/**
 * What the game calls: init once on the main thread, then login and the user centre.
 */
public class SYAPI {

    /**
     * Hands the SDK the game's context and key, then checks for an update and reports the device.
     */
    public static void init(Activity activity, String appKey) {
        KeyValueStore.init(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(new StatsLifecycleCallbacks());
        DeviceInfo.appContext = activity.getApplicationContext();
        GameInfo gameInfo = new GameInfo();
        gameInfo.appKey = appKey;
        KeyValueStore.getInstance().put("gameInfo", gameInfo);
        CallbackDispatcher.getInstance();
        new UpdateChecker(activity).checkUpdate();
        ReportManager.getInstance(activity.getApplicationContext()).reportDevice();
    }

    public static void login(Activity activity, ILoginCallback callback) {
        LoginCallbackManager.getInstance().startLogin(activity, callback);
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
