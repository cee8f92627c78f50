/*
 * Interstitial shown before a login completes. It displays the account's avatar, name and
 * type-specific hints, animates dots, and after 2000 ms logs in with userInfo.loginModel unless
 * the user has acted. The helpers share its package-private state. DelayedLoginRunnable checks
 * finished and calls requestLogin. TextProgressTimerTask dispatches "textProgress" every 400 ms,
 * which reaches onTextProgress once onResume has registered the dialog. PrepareLoginResultCallback
 * and BindPhoneResultCallback receive the login results. Any click or close sets finished, which
 * cancels the pending automatic login. A close also reports -2 to callback.
 */
package cn.sy233;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.CircleImageView;

import java.util.Timer;

public class PrepareLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private Handler handler;
    final public static String TAG = "PrepareLoginDialog";

    private UserInfo userInfo;

    private TextView switchLoginText;
    private Button bindButton;
    private TextView usernameText;
    private TextView alertText;
    private TextView animTextGuest;
    private TextView animTextUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is created in onCreate, before onCreateView posts the delayed login to it,
        // on the thread that runs these lifecycle calls.
        handler = new Handler();
    }

    AccountManager.LoginListener callback;

    public PrepareLoginDialog(AccountManager.LoginListener callback, UserInfo userInfo) {
        super();
        this.callback = callback;
        this.userInfo = userInfo;
    }

    /**
     * Set by clicks and by closing, and read by DelayedLoginRunnable, so a user action made before
     * the delay ends wins over the automatic login.
     */
    boolean finished = false;

    private Timer timer;
    /**
     * timeCount grows on each tick and picks a dots entry modulo 4. For example, tick 5 gives 5 %
     * 4 = 1, which shows ".".
     */
    int timeCount = 0;
    String[] dots = new String[]{"", ".", "..", "..."};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, ""), null);
        initContentView(rootView);
        bindViews();

        handler.postDelayed(new DelayedLoginRunnable(this), 2000);

        timer = new Timer();
        // The first tick comes after 400 ms and then every 400 ms until onDestroy cancels the
        // timer.
        timer.scheduleAtFixedRate(new TextProgressTimerTask(this), 400, 400);

        return rootView;
    }

    final void requestLogin() {
        // No callback ids are passed. The result instead goes to the PrepareLoginResultCallback
        // listener, which dismisses this dialog and forwards the result to callback.
        AccountManager.getInstance(activity).login(getDialogTag(), userInfo.loginModel, null, null, new PrepareLoginResultCallback(this));
    }

    @CallbackMethad(id = "textProgress")
    private void onTextProgress(Object... args) {
        timeCount++;

        // Guests animate one text view and all other account types animate the other, matching the
        // visibility chosen in bindViews.
        if (userInfo.isGuest()) {
            animTextGuest.setText(dots[timeCount % dots.length]);
        } else {
            animTextUser.setText(dots[timeCount % dots.length]);
        }
    }


    public void bindViews() {
        animTextGuest = (TextView) findViewById(ResourceUtil.getId(activity, "tv_username_anim"));
        animTextUser = (TextView) findViewById(ResourceUtil.getId(activity, "tv_username_anim2"));
        usernameText = (TextView) findViewById(ResourceUtil.getId(activity, "tv_username"));
        alertText = (TextView) findViewById(ResourceUtil.getId(activity, "tv_bind_alert"));
        bindButton = (Button) findViewById(ResourceUtil.getId(activity, "bt_bind_phone"));
        switchLoginText = (TextView) findViewById(ResourceUtil.getId(activity, "bt_switch_login"));
        bindButton.setOnClickListener(this);
        switchLoginText.setOnClickListener(this);

        CircleImageView avatarImageView = (CircleImageView) findViewById(ResourceUtil.getId(activity, "avatar"));
        // A default drawable is shown first and replaced only when the login model has an icon
        // URL.
        avatarImageView.setImageResource(ResourceUtil.getDrawableId(activity, ""));
        if (!TextUtils.isEmpty(userInfo.loginModel.usericon)) {
            ImageLoader.getInstance(1, ImageLoader.LoadOrder.LIFO).loadImage(userInfo.loginModel.usericon, avatarImageView, true);
        }

        UserInfo.SubAccount sub = userInfo.getCurrentSubAccount();
        StringBuilder builder = new StringBuilder();
        builder.append("");

        String subPart = "";
        // The sub-account's nickname is appended in parentheses. For example, nickname abc gives "
        // (abc)". No sub-account adds nothing.
        if (sub != null) {
            subPart = " (" + sub.nickname + ")";
        }

        // Each branch sets the hint texts and which animated text view is visible. The QQ, phone
        // and user branches also hide the switch-login text. Other login types keep the layout's
        // defaults.
        switch (userInfo.getLoginType()) {
            // 游客
            case LoginModel.GUEST_TYPE:
                builder.append("");

                usernameText.setText("");
                alertText.setText(ResourceUtil.getString(activity, ""));
                bindButton.setText(ResourceUtil.getString(activity, ""));

                animTextGuest.setVisibility(View.VISIBLE);
                animTextUser.setVisibility(View.GONE);
                break;
            // QQ
            case LoginModel.QQ_type:
                builder.append(userInfo.nickname);

                usernameText.setText(userInfo.nickname);

                bindButton.setText(ResourceUtil.getString(activity, ""));

                animTextGuest.setVisibility(View.GONE);
                animTextUser.setVisibility(View.VISIBLE);

                switchLoginText.setVisibility(View.INVISIBLE);
                alertText.setText("正在使用QQ登录");
                break;
            case LoginModel.PHONE_TYPE:
            case LoginModel.USER_type: {
                builder.append(userInfo.nickname.replaceAll("", "$1****$2"));

                usernameText.setText(userInfo.nickname.replaceAll("", "$1****$2"));

                bindButton.setText(ResourceUtil.getString(activity, ""));

                animTextGuest.setVisibility(View.GONE);
                animTextUser.setVisibility(View.VISIBLE);

                switchLoginText.setVisibility(View.INVISIBLE);
                alertText.setText("");

                break;
            }
        }

        builder.append(subPart);
        // This overwrites any text set on usernameText inside the switch, so the displayed name is
        // always the builder's content plus the sub-account part.
        usernameText.setText(builder);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration under TAG lets the "textProgress" dispatches and the "onBind" reply reach
        // this instance.
        CallbackDispatcher.getInstance().register(TAG, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops further "textProgress" dispatches once the dialog is gone.
        timer.cancel();
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    @Override
    public void onDialogClose(boolean isBack) {
        super.onDialogClose(isBack);

        // finished is set before the failure is reported, so the delayed login will not start
        // after the dialog has been closed.
        finished = true;
        if (callback != null) {
            callback.onFailure(-2, "");
        }
    }

    @CallbackMethad(id = "onBind")
    private void onBindSuccess(int loginType) {
        AccountManager.getInstance(activity).clearUserInfo();
        AccountManager.getInstance(activity).showLoginDialog(activity, false);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Any click cancels the pending automatic login, whichever button was pressed.
        finished = true;
        if (v.getId() == ResourceUtil.getId(activity, "bt_bind_phone")) {
            // A guest is logged in first. BindPhoneResultCallback then opens the phone binding
            // dialog. For other accounts this button leads back to the login screen instead.
            if (userInfo.isGuest()) {
                // 游客
                showLoading("...");
                AccountManager.getInstance(activity).login(getDialogTag(), userInfo.loginModel, null, null, new BindPhoneResultCallback(this));
            } else {
                // 非游客
                switchToLogin();
            }
        } else if (v.getId() == ResourceUtil.getId(activity, "bt_switch_login")) {
            switchToLogin();
        }
    }

    /**
     * The session is cleared and the user logged out before the login flow restarts, and this
     * dialog closes.
     */
    private void switchToLogin() {
        SdkSessionCleaner.clearSession();
        AccountManager.getInstance(activity).logout();
        LoginCallbackManager.getInstance().startLogin(activity, null);
        dismiss();
    }
}
