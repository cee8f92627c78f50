/*
 * Dialog fragment that shows a web page for QQ authorization and then either logs in or binds the
 * QQ account to the current user. On creation it asks AccountManager for the OAuth address under
 * this dialog's tag, naming onSuccess and onError as reply methods; onSuccess loads the address
 * into the WebView. The page reports the QQ identity through the jsInterface bridge, which starts
 * a login or a bind with its own pair of reply ids. Login and bind replies hide the loading
 * indicator and close the dialog; the listener hears login results and bind success.
 */
package cn.sy233.sdk.usercenter.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sy233.AccountManager;
import cn.sy233.BaseDialogFragment;
import cn.sy233.QQAuthWebViewClient;
import cn.sy233.WebPopupView;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

@SuppressWarnings("unused")
public class QQAuthDialog extends BaseDialogFragment {


    private static String KEY_TITLE = "title";
    private static String KEY_URL = "url";
    private static String KEY_BIND_MODE = "bindMode";
    private boolean cancelable;
    private boolean bindMode;
    /**
     * Told about login results, bind success and user closing; may be null, and each use checks
     * for that.
     */
    private AccountManager.LoginListener callback;
    protected WebView webView;


    public QQAuthDialog() {
    }

    public QQAuthDialog(AccountManager.LoginListener callback, boolean cancelable, boolean isBindMode) {
        this.callback = callback;
        this.cancelable = cancelable;
        this.bindMode = isBindMode;
    }

    public static QQAuthDialog newInstance(AccountManager.LoginListener callback, boolean cancelable, boolean isBindMode) {

        QQAuthDialog fragment = new QQAuthDialog(callback, cancelable, isBindMode);
        Bundle args = new Bundle();
        // bindMode goes into the arguments as well as the field, because onCreateView takes it
        // from the arguments.
        args.putBoolean(KEY_BIND_MODE, isBindMode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        WebPopupView rootView = new WebPopupView(inflater.getContext());
        initContentView(rootView);

        String url = getArguments().getString(KEY_URL);
        String title = getArguments().getString(KEY_TITLE);
        // Re-read from the arguments, replacing the value the constructor set.
        bindMode = getArguments().getBoolean(KEY_BIND_MODE);


        if(bindMode){
            setTitle("");
        }else {
            setTitle("");
        }



        webView = (WebView) findViewById(WebPopupView.WebIdConstants.webViewId);
        // Mode is sent as 1 for binding and 0 for login; the two reply names match the
        // CallbackMethad ids on loadRedirectUrl and handleError below.
        AccountManager.getInstance(activity).getOauthUrl(getDialogTag(), bindMode ? 1 : 0, "onSuccess", "onError");

        // Page script must use the name jsInterface to call onQQLogin.
        webView.addJavascriptInterface(new QQLoginInterface(), "jsInterface");
        webView.setWebViewClient(new QQAuthWebViewClient(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView pauses and resumes together with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed along with the fragment's view, so it must not be used after
        // this.
        webView.destroy();
    }

    @CallbackMethad(id = "onSuccess")
    private void loadRedirectUrl(String redirectUrl) {
        webView.loadUrl(redirectUrl);
    }

    @CallbackMethad(id = "onError")
    private void handleError(int errCode, String msg) {
        showToast(msg);
        dismiss();
    }

    @Override
    public String getDialogTag() {
        return "QQAuthDialog";
    }

    @Override
    public void onDialogClose(boolean isBack) {
        if (callback != null) {
            // Any user close, by back or otherwise, reports code -2 to the listener.
            callback.onFailure(-2, "");
        }
    }


    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... args) {
        dismissLoading();
        if (callback != null) {
            callback.onSuccess(getUserInfo());
        }
        dismiss();


    }

    @CallbackMethad(id = "loginError")
    private void onLoginError(int errCode, String msg) {
        dismissLoading();

        if (callback != null) {
            callback.onFailure(errCode,msg);
        }
        dismiss();
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

    }


    @CallbackMethad(id = "bindSuccess")
    private void onBindSuccess(LoginModel loginModel) {
        dismissLoading();
        showToast("");
        // Copies the QQ openId and nickname from the model that started the bind into the stored
        // user, saves it, then hands the reloaded user to the listener.
        UserInfo userInfo = this.getUserInfo();

        userInfo.openIdQQ = loginModel.openId;
        userInfo.nicknameQQ = loginModel.nickname;
        saveUserInfo(userInfo);
        if (callback != null) {
            callback.onSuccess(getUserInfo());
        }

        dismiss();
    }

    @CallbackMethad(id = "bindError")
    private void onBindError(Object... args) {
        dismissLoading();
        dismiss();
        // Assumes at least two arguments and shows the second as the message.
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    class QQLoginInterface {
        @JavascriptInterface
        public void onQQLogin(String openId, String nickname, String usericon) {
            LoginModel loginModel = new LoginModel();

            loginModel.loginType = LoginModel.QQ_type;
            loginModel.openId = openId;
            loginModel.nickname = nickname;
            loginModel.usericon = usericon;


            showLoading("");

            if (bindMode) {
                // The current stored user's guest status travels with the QQ identity in the bind
                // request.
                AccountManager.getInstance(activity).bindUbind(getDialogTag(), loginModel, 31, nickname, openId, getUserInfo().isGuest(), null, null, "bindSuccess", "bindError");


                showLoading("");
            } else {
                AccountManager.getInstance(activity).login(getDialogTag(), loginModel,  "loginSuccess", "loginError");
            }

        }
    }
}
