/*
 * Keeps the signed-in user's state on the device and sends each account request to the game SDK
 * server. A single instance holds the application context, a recent-login list and the cached
 * UserInfo, and both are loaded from and written back to KeyValueStore under fixed keys. Each
 * request method builds a signed form with ApiRequest.ApiRequestBuilder, adds its parameters and
 * enqueues it with a callback object. That object receives this AccountManager, so a successful
 * response can update the history or the cached user before results go to CallbackDispatcher.
 * Login state flows from login through LoginCallback into setUserInfo, and later calls such as
 * loginGame, getSubAccounts and autoLogin read it back through getUserInfo.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import cn.sy233.sdk.usercenter.model.BmpCodeModel;
import cn.sy233.sdk.usercenter.model.BulletinModel;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    /**
     * Created once by getInstance and never reset by this class, so it lives as long as the
     * process.
     */
    private static AccountManager instance;

    private Context context;

    /**
     * Most recent login first, at most six entries; saved under LoginModelHistory after every
     * change made here.
     */
    private List<LoginModel> loginHistory;

    /**
     * The last login dialog shown, kept so showLoginDialog can dismiss it before showing a new
     * one.
     */
    private LoginDialog loginDialog;

    /**
     * The last auto-login prompt shown, kept so showLoginDialog can dismiss it before showing a
     * new one.
     */
    private PrepareLoginDialog prepareLoginDialog;
    public int state=0;
    /**
     * Cached signed-in user; null until loaded from the UserHistory key or set by a login, and set
     * back to null by logout and clearUserInfo.
     */
    UserInfo userInfo;

    /**
     * Read once when the class is initialised; it is null if the system property sy233.key is not
     * set.
     */
    public static final String keyString = System.getProperty("sy233.key");

    private AccountManager(Context context) {
        this.context = context;

        // Reads the saved history once; an absent key yields an empty list, so later methods use
        // loginHistory without a null check.
        loginHistory = (List<LoginModel>) KeyValueStore.getInstance().get("LoginModelHistory");
        if (loginHistory == null) {
            loginHistory = new ArrayList<>();
        }
    }

    /**
     * The context given on the first call is the one kept; the context argument of every later
     * call is ignored.
     */
    public static synchronized AccountManager getInstance(Context context) {

        if (instance == null) {
            synchronized (AccountManager.class) {
                // The application context is stored, so the singleton does not hold on to an
                // Activity passed by the caller.
                if (instance == null)
                    instance = new AccountManager(context.getApplicationContext());
            }
        }

        return instance;
    }

    /**
     * List.remove relies on LoginModel.equals, so an entry equal to the new model is dropped
     * before the insert. Example: six saved entries plus a new account make seven, and the oldest
     * is removed; re-adding a saved account goes from six to five to six, with nothing trimmed.
     */
    public void addLoginHistory(LoginModel loginModel) {
        //如果之前登录过,则从清单上删除
        loginHistory.remove(loginModel);

        //无论之前有没有登录过，都认定为最新的登录
        //为了让这次登陆的模型在最上面,使用这种方法.
        loginHistory.add(0, loginModel);

        //历史缓存最多存6个
        if (loginHistory.size() >= 7) {
            //删除最后一个元素
            loginHistory.remove(loginHistory.size() - 1);
        }

        // Saves the whole list after every change, so the store matches memory once this returns.
        KeyValueStore.getInstance().put("LoginModelHistory", loginHistory);
    }

    /**
     * Removing a model that is not in the list leaves it unchanged, but the list is still written
     * to the store.
     */
    public void removeLoginHistory(LoginModel loginModel) {
        loginHistory.remove(loginModel);
        KeyValueStore.getInstance().put("LoginModelHistory", loginHistory);
    }

    /**
     * Returns the live list, not a copy; changes made through it are saved only by the next put
     * from this class.
     */
    public List<LoginModel> getLoginHistory() {
        return loginHistory;
    }

    public boolean isLoginHistoryEmpty() {
        return loginHistory == null || loginHistory.isEmpty();
    }

    public String getKeyString() {
        return keyString;
    }

    /**
     * Loads lazily: the store is read only while the cache is null, so when nothing is saved the
     * lookup repeats on each call and null is returned.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = (UserInfo) KeyValueStore.getInstance().get("UserHistory");
        }
        return userInfo;
    }

    /**
     * Callers that edit a UserInfo must pass it through here for the edit to be written under
     * UserHistory.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        KeyValueStore.getInstance().put("UserHistory", this.userInfo);
    }

    /**
     * Drops only the cached and saved user; the token and the login history stay as they are.
     */
    public void clearUserInfo() {
        this.userInfo = null;
        KeyValueStore.getInstance().remove("UserHistory");
    }

    /**
     * The front entry is the newest, because addLoginHistory inserts at index 0.
     */
    public LoginModel getLastLoginModel() {
        return loginHistory.size() == 0 ? null : loginHistory.get(0);
    }

    /**
     * Clears the saved sub-account id, the user and the token but keeps the login history, which
     * is rewritten so the store matches memory.
     */
    public void logout() {
        KeyValueStore.getInstance().remove("currentSubId");
        KeyValueStore.getInstance().put("LoginModelHistory", loginHistory);
        KeyValueStore.getInstance().remove("UserHistory");
        this.userInfo = null;
        KeyValueStore.getInstance().remove("token");
    }

    /**
     * 新增子账号
     *
     * @param subAccount 子账号
     */
    public void addSubAccount(UserInfo.SubAccount subAccount) {
        // Works on the cached object from getUserInfo and does not save it; the new entry is
        // written only when setUserInfo runs later. With no signed-in user it only logs.
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Logger.log("未登录");
            return;
        }
        if (userInfo.son == null) {
            userInfo.son = new ArrayList<>();
        }
        userInfo.son.add(subAccount);
    }

    /**
     * 更新子账号名字
     *
     * @param subAccount 子账号
     */
    public void updateSubAccountNickname(UserInfo.SubAccount subAccount) {
        // Expects a signed-in user whose son list is set. Every sub-account with a matching id
        // takes the new nickname, then the whole user is saved.
        UserInfo userInfo = getUserInfo();

        for (UserInfo.SubAccount sub : userInfo.son) {
            if (sub.id.equals(subAccount.id)) {
                sub.nickname = subAccount.nickname;
            }
        }

        setUserInfo(userInfo);
    }

    /**
     * 获得子账号
     *
     * @return 子账号
     */
    public List<UserInfo.SubAccount> getSubAccounts() {
        // With no signed-in user a new empty list is returned, so additions made to it are not
        // kept.
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Logger.log("未登录");
            return new ArrayList<>();
        }
        if (userInfo.son == null) {
            userInfo.son = new ArrayList<>();
        }

        // 设置默认子帐号
        UserInfo.SubAccount currentSubAccount =  userInfo.getCurrentSubAccount();
        // With no current sub-account the isDefault flags keep their old values; otherwise only
        // entries whose id equals the current one are marked default.
        if (currentSubAccount != null) {
            for (UserInfo.SubAccount sub : userInfo.son) {
                if (currentSubAccount.id.equals(sub.id)) {
                    sub.isDefault = true;
                } else {
                    sub.isDefault = false;
                }
            }
        }

        // Returns the user's own list, so callers see and change the cached sub-accounts directly.
        return userInfo.son;
    }

    public void register(final String sessionKey, boolean isPhone, final String account, final String pwd, String sCode, String callbackKey, String failTag) {
        String url;
        // isPhone chooses between the phone and the account registration endpoints; the parameters
        // are the same for both.
        if (isPhone) {
            url = "https://api.gamesdk.example/sdk/user3rd/registphone";
        } else {
            url = "https://api.gamesdk.example/sdk/user3rd/registaccount";
        }
        HttpManager.getInstance().getFileName(url);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl(url)
                .setTag(url);
        builder.addParam("uName", account);
        // pwd and sCode are sent only when non-empty.
        if (!TextUtils.isEmpty(pwd)) {
            builder.addParam("pwd", pwd);
        }
        if (!TextUtils.isEmpty(sCode)) {
            builder.addParam("sCode", sCode);
        }
        // usenetwork is 1 on Wi-Fi and 2 otherwise, the same mapping login and loginGame use.
        builder.addParam("usenetwork", DeviceInfo.isWifiAvailable(context) ? 1 : 2);
        builder.addParam("uuid", UTDevice.getUtdid(context));
        ApiRequest request = builder.build();

        // sessionKey is passed last and becomes RegisterCallback's successTag, which both of its
        // dispatches use as the session argument; on success the account also enters the login
        // history.
        request.enqueue(new RegisterCallback(this, failTag, account, pwd, callbackKey, sessionKey));
    }

    public void bindUbind(String sessionKey, Object receiverData, int type, String account, String qq, boolean isGuest, String pwd, String sCode, String callbackKey, String failTag) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user3rd/bindubind");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/bindubind")
                .setTag("https://api.gamesdk.example/sdk/user3rd/bindubind");
        // uName, type, isGuest and uuid are always sent, while sCode, pwd and qqid are sent only
        // when non-empty.
        builder.addParam("uName", account);
        builder.addParam("type", type);
        if (!TextUtils.isEmpty(sCode)) {
            builder.addParam("sCode", sCode);
        }
        if (!TextUtils.isEmpty(pwd)) {
            builder.addParam("pwd", pwd);
        }
        if (!TextUtils.isEmpty(qq)) {
            builder.addParam("qqid", qq);
        }
        // Sent as a boolean, unlike the 0/1 isguest flag that login uses.
        builder.addParam("isGuest", isGuest);
        builder.addParam("uuid", UTDevice.getUtdid(context));
        ApiRequest request = builder.build();
        // receiverData is never sent to the server; BindUbindCallback hands it back unchanged on
        // success.
        request.enqueue(new BindUbindCallback(this, failTag, sessionKey, callbackKey, receiverData));
    }

    /**
     * 登录处理。
     *
     * @param loginResultTag 成功回调的会话标识
     * @param model          历史登录模型
     * @param eventSubscribe 成功回调的事件名
     * @param loginFailTag   失败回调的事件名
     * @param listener       登录结果监听器，可为空
     */
    public void login(String loginResultTag, LoginModel model, String eventSubscribe, String loginFailTag, LoginListener listener) {
        String url = "";
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user3rd/login");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm();
        // Phone and user-name logins share one endpoint and send credentials. QQ logins go to
        // qqLogin with the openid and profile fields. Guest logins send only isguest=1 to the same
        // endpoint as phone logins.
        switch (model.loginType) {
            case LoginModel.PHONE_TYPE:
            case LoginModel.USER_type:
                url = "https://api.gamesdk.example/sdk/user3rd/login";
                builder.addParam("uName", model.uName);
                builder.addParam("pwd", model.getPwd());
                builder.addParam("isguest", 0);
                break;
            case LoginModel.QQ_type:
                url = "https://api.gamesdk.example/sdk/user3rd/qqLogin";
                builder.addParam("openid", model.openId);
                builder.addParam("usericon", model.usericon);
                builder.addParam("nickname", model.nickname);
                builder.addParam("isguest", 0);
                break;
            case LoginModel.GUEST_TYPE:
                url = "https://api.gamesdk.example/sdk/user3rd/login";
                builder.addParam("isguest", 1);
                break;
            default:
                break;
        }
        // The URL is set after the switch because it depends on the login type.
        builder.setUrl(url)
                .setTag(url);
        builder.addParam("usenetwork", DeviceInfo.isWifiAvailable(context) ? 1 : 2);
        builder.addParam("uuid", UTDevice.getUtdid(context));
        ApiRequest request = builder.build();

        // UserInfo.class makes the parsed UserInfo arrive as response.data, which LoginCallback
        // casts and saves; loginFailTag, eventSubscribe and loginResultTag become its failure tag,
        // success key and session key.
        request.enqueue(new LoginCallback(this, loginFailTag, listener, model, eventSubscribe, loginResultTag), UserInfo.class);
    }

    public void login(String tag, LoginModel model, String eventSubscribe, String loginFailTag) {
        // Without a listener, results reach callers only through the dispatched tags.
        login(tag, model, eventSubscribe, loginFailTag, null);
    }

    /**
     * 登录子帐号
     *
     * @param subAccount 子帐号信息
     * @param callback   回调
     */
    public void loginSubAccount(UserInfo.SubAccount subAccount, RequestCallback callback) {
        // The response is parsed as a SubAccount and goes straight to the caller's callback;
        // nothing is cached here.
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user/loginson");
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user/loginson")
                .setTag("https://api.gamesdk.example/sdk/user/loginson");
        builder.addParam("id", subAccount.id);
        ApiRequest request = builder.build();
        request.enqueue(callback, UserInfo.SubAccount.class);
    }

    public void registerSubAccount(final String parentId, final String subAccountName, String sessionKey, String callbackKey, String failTag) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user/registson");

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user/registson")
                .setTag("https://api.gamesdk.example/sdk/user/registson");
        builder.addParam("nickname", subAccountName);
        builder.addParam("parentid", parentId);
        ApiRequest request = builder.build();

        // On success RegisterSubAccountCallback adds the new sub-account, with the id from the
        // response, to the cached user.
        request.enqueue(new RegisterSubAccountCallback(this, failTag, sessionKey, subAccountName, callbackKey));
    }

    public void updateSubAccount(final UserInfo.SubAccount subAccount, String nickname, String sessionKey, String callbackKey, String failTag) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user/updateson");

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user/updateson")
                .setTag("https://api.gamesdk.example/sdk/user/updateson");
        builder.addParam("id", subAccount.id);
        builder.addParam("nickname", nickname);
        // NicknameCallback receives both the sub-account object as passed in and the new nickname.
        builder.build().enqueue(new NicknameCallback(this, failTag, sessionKey, subAccount, nickname, callbackKey));
    }

    /**
     * A saved user whose login model has isAutoLogin set, as LoginCallback does after a login,
     * skips the full login form: with show it gets a PrepareLoginDialog, and without it the login
     * runs at once. Any other case opens LoginDialog. One loading dialog is shared by both
     * callbacks, and checkCallback serves as the listener on whichever path runs.
     */
    public void showLoginDialog(Activity activity, boolean show) {
        Dialog dialog = DialogUtils.createLoadingDialog(activity, "登录中...");
        SubAccountSwitchCallback switchCallback = new SubAccountSwitchCallback(this, activity, dialog);
        SubAccountCheckCallback checkCallback = new SubAccountCheckCallback(this, dialog, switchCallback, activity, show);
        UserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.loginModel != null && userInfo.loginModel.isAutoLogin) {
            // A prompt from an earlier call is dismissed first, so only one is shown.
            if (prepareLoginDialog != null) {
                prepareLoginDialog.dismiss();
            }
            if (show) {
                prepareLoginDialog = new PrepareLoginDialog(checkCallback, userInfo);
                prepareLoginDialog.show(activity.getFragmentManager(), "PrepareLoginDialog");
            } else {
                autoLogin(checkCallback);
            }
        } else {
            // A login dialog from an earlier call is dismissed first, so only one is shown.
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
            loginDialog = new LoginDialog(checkCallback, false);
            loginDialog.show(activity.getFragmentManager(), LoginDialog.TAG);
        }
    }

    public void requestVerifyCode(String sessionKey, String account, String type, String eventTag, String tag) {
        String REQUEST_VERIFY_CODE = "https://api.gamesdk.example/sdk/user/verifycode";
        HttpManager.getInstance().getFileName(REQUEST_VERIFY_CODE);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl(REQUEST_VERIFY_CODE)
                .setTag(REQUEST_VERIFY_CODE);
        builder.addParam("uName", account);
        builder.addParam("type", type);
        ApiRequest request = builder.build();

        request.enqueue(new PasswordCallback(this, tag, sessionKey, eventTag));
    }

    /**
     * oldPwd and sCode are each sent only when non-empty, so a caller can supply either one.
     * newPwd is also handed to SavePasswordCallback.
     */
    public void changePassword(String sessionKey, String account, String oldPwd, String newPwd, String sCode, String successTag, String failTag) {
        String CHANGE_PWD = "https://api.gamesdk.example/sdk/user3rd/login";
        HttpManager.getInstance().getFileName(CHANGE_PWD);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user/pwdupdate")
                .setTag("https://api.gamesdk.example/sdk/user/pwdupdate");
        builder.addParam("uName", account);
        if (!TextUtils.isEmpty(oldPwd)) {
            builder.addParam("oldPwd", oldPwd);
        }
        builder.addParam("newPwd", newPwd);
        if (!TextUtils.isEmpty(sCode)) {
            builder.addParam("sCode", sCode);
        }
        ApiRequest request = builder.build();

        request.enqueue(new SavePasswordCallback(this, failTag, sessionKey, newPwd, successTag));
    }

    /**
     * Uses the same optional oldPwd and sCode handling as changePassword, sent as oldPayPwd and
     * newPayPwd plus the type code. On success PayPasswordCallback marks the cached user as having
     * a pay password.
     */
    public void changePayPassword(String sessionKey, int type, String account, String oldPwd, String newPwd, String sCode, String successTag, String failTag) {
        String CHANGE_PAY_PWD = "https://api.gamesdk.example/sdk/user3rd/oppaypwd";
        HttpManager.getInstance().getFileName(CHANGE_PAY_PWD);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl(CHANGE_PAY_PWD)
                .setTag(CHANGE_PAY_PWD);
        builder.addParam("uName", account);
        if (!TextUtils.isEmpty(oldPwd)) {
            builder.addParam("oldPayPwd", oldPwd);
        }
        builder.addParam("newPayPwd", newPwd);
        if (!TextUtils.isEmpty(sCode)) {
            builder.addParam("sCode", sCode);
        }
        builder.addParam("type", type);
        ApiRequest request = builder.build();

        request.enqueue(new PayPasswordCallback(this, failTag, sessionKey, successTag));
    }

    /**
     * pageCount is sent as the pageNumber parameter.
     */
    public void getTransactionRecords(String sessionKey, int pageSize, int pageCount, String successTag, String failTag) {
        String TRANSACTION_REDORDS = "https://api.gamesdk.example/sdk/user3rd/txnlist";
        HttpManager.getInstance().getFileName(TRANSACTION_REDORDS);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm().addParam("pageSize", pageSize).addParam("pageNumber", pageCount).setUrl(TRANSACTION_REDORDS).setTag(TRANSACTION_REDORDS);
        ApiRequest request = builder.build();

        // The parsed TransactionRecordParse is dispatched under sessionKey.
        request.enqueue(new TransactionRecordCallback(this, failTag, sessionKey, successTag), TransactionRecordParse.class);
    }

    public void getCustomServerInfo(String sessionKey, String successTag, String failTag) {
        String url = "https://api.gamesdk.example/sdk/game/csinfo";
        HttpManager.getInstance().getFileName(url);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm().setUrl(url).setTag(url);
        ApiRequest request = builder.build();

        // CustomServerModel.class makes the parsed model arrive as response.data.
        request.enqueue(new CustomServerCallback(this, failTag, sessionKey, successTag), CustomServerModel.class);
    }

    /**
     * The caller supplies both the callback and the class used to parse the response.
     */
    public void getPopupGameMessage(RequestCallback callback, Class<BulletinModel> cls) {
        HttpManager.getInstance().getFileName("https://api.gamesdk.example/sdk/user3rd/popgamemsg");

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/popgamemsg")
                .setTag("https://api.gamesdk.example/sdk/user3rd/popgamemsg");
        ApiRequest request = builder.build();
        request.enqueue(callback, cls);
    }

    /**
     * 自动登录
     *
     * @param loginListener 登录结果监听器
     */
    public void autoLogin( LoginListener loginListener) {
        // Without a saved user the listener fails at once with code 501 and no request is sent.
        // Otherwise the saved loginModel is replayed with null tags, so LoginCallback skips its
        // dispatches and reports only to this listener.
        UserInfo userInfo = getUserInfo();

        if (userInfo == null) {
            loginListener.onFailure(501, "请手动登录");
        } else {
            login(null, userInfo.loginModel, null, null, loginListener);
        }
    }

    public void getCaptcha(String sessionKey, String successTag, String failTag) {
        String url = "https://api.gamesdk.example/sdk/user/captcha";
        HttpManager.getInstance().getFileName(url);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm().setUrl(url).setTag(url);
        ApiRequest request = builder.build();

        // The captcha is parsed into a BmpCodeModel, which CaptchaCallback passes on.
        request.enqueue(new CaptchaCallback(this, failTag, sessionKey, successTag), BmpCodeModel.class);
    }

    public void getRandomAccount(String sessionKey, String successTag, String failTag) {
        String url = "https://api.gamesdk.example/sdk/user3rd/getrandomaccount";
        HttpManager.getInstance().getFileName(url);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm().setUrl(url).setTag(url);
        ApiRequest request = builder.build();

        // No parse class is given; RandomAccountCallback reads the raw JSON body itself.
        request.enqueue(new RandomAccountCallback(this, failTag, sessionKey, successTag));
    }

    public void getGameNewsUrl(String sessionKey, String successTag, String failTag) {
        String url = "https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl";
        HttpManager.getInstance().getFileName(url);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm().setUrl(url).setTag(url);
        ApiRequest request = builder.build();

        // No parse class is given; GameNewsUrlCallback reads the raw JSON body itself.
        request.enqueue(new GameNewsUrlCallback(this, failTag, sessionKey, successTag));
    }

    public void getOauthUrl(String sessionKey, int type, String successTag, String failTag) {
        String url = "https://api.gamesdk.example/sdk/user3rd/requestoauthurl";
        HttpManager.getInstance().getFileName(url);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm().setUrl(url).setTag(url);
        // type is sent as the optype parameter.
        builder.addParam("optype", type);
        ApiRequest request = builder.build();

        request.enqueue(new OauthUrlCallback(this, failTag, sessionKey, successTag));
    }

    public void loginGame(RequestCallback callback) {
        String LOGIN_GAME = "https://api.gamesdk.example/sdk/user/logingame";
        HttpManager.getInstance().getFileName(LOGIN_GAME);

        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder()
                .useSignedForm().setUrl(LOGIN_GAME).setTag(LOGIN_GAME);
        // Expects a signed-in user with a current sub-account.
        UserInfo userInfo = getUserInfo();
        // isguest is 1 only for guest logins and 0 for every other type.
        builder.addParam("isguest", userInfo.getLoginType() == LoginModel.GUEST_TYPE ? 1 : 0);

        builder.addParam("usenetwork", !DeviceInfo.isWifiAvailable(context) ? 2 : 1);
        builder.addParam("userId", userInfo.uid);
        builder.addParam("sonId", userInfo.getCurrentSubAccount().id);
        // Appending an empty string turns each value into text, so a null field is sent as the
        // text null.
        builder.addParam("zoneName", userInfo.getCurrentSubAccount().zoneName + "");
        builder.addParam("zoneId", userInfo.getCurrentSubAccount().zoneId + "");
        builder.addParam("roleId", userInfo.getCurrentSubAccount().roleId + "");
        builder.addParam("roleName", userInfo.getCurrentSubAccount().roleName + "");
        builder.addParam("roleLevel", userInfo.getCurrentSubAccount().roleLevel + "");
        ApiRequest request = builder.build();

        request.enqueue(callback);
    }

    public interface ActionCallback {
        void onDone();
    }

    /**
     * Used by login and autoLogin; autoLogin reports code 501 when no user is saved.
     */
    public interface LoginListener {
        void onSuccess(UserInfo userInfo);//登录成功的用户信息

        void onFailure(int code, String errMsg);
    }

}
