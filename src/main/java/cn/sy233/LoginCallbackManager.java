package cn.sy233;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.usercenter.model.BulletinModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * Holds the game's login callback and tells it the outcome of the SDK's login screens.
 */
public class LoginCallbackManager {
    private static LoginCallbackManager instance;
    private ILoginCallback callback;
    private Activity activity;

    public static synchronized LoginCallbackManager getInstance() {
        if (instance == null) {
            instance = new LoginCallbackManager();
        }
        return instance;
    }

    /**
     * A null callback keeps the one given before, as when login restarts after a logout.
     */
    public void startLogin(Activity activity, ILoginCallback callback) {
        if (callback != null) {
            this.callback = callback;
        }
        this.activity = activity;
        AccountManager.getInstance(activity).showLoginDialog(activity, false);
    }

    /**
     * Tells the game which sub account is logged in: a JSON object of the user's id, the sub
     * account's id, token and nickname, and the login type.
     */
    public void notifyLogin(String subId) {
        UserInfo userInfo = AccountManager.getInstance(activity).getUserInfo();
        JSONObject json = new JSONObject();
        json.put("uid", userInfo.uid);
        json.put("subId", subId);
        json.put("loginType", userInfo.loginType);
        UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
        if (subAccount != null) {
            json.put("token", subAccount.token);
            json.put("nickname", subAccount.nickname);
        }
        if (callback != null) {
            callback.loginSuccess(json.toJSONString());
        }
        // Logged in: the floating button opens the user centre; the game's bulletin, if any, shows.
        FloatingButtonHelper.getInstance(activity).show();
        AccountManager.getInstance(activity).getPopupGameMessage(new BulletinCallback(activity), BulletinModel.class);
    }

    public void notifyFailure(int code, String msg) {
        if (callback != null) {
            callback.loginError(code, msg);
        }
    }

    public void onLoginFailed(int code, String msg) {
        notifyFailure(code, msg);
    }

    /**
     * The game loses its logged-in sub account; its callback stays for the next login.
     */
    public void clear() {
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * Fetches the user again by repeating the stored login.
     */
    public void requestUserInfo(Activity activity, AccountManager.LoginListener listener) {
        AccountManager.getInstance(activity).autoLogin(listener);
    }
}
