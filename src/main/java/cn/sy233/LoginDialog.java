/*
 * Account login dialog that takes a username and password, offers a drop-down of previous logins,
 * and links to the other login, register, password-reset and guest flows. Picking a saved account
 * fills in the name and shows a fixed mask in the password field, tagged with maskedTag. The
 * stored password is kept in savedPassword and sent unchanged. Any edit while the mask is shown
 * clears it, so a typed password then replaces it. Login goes through AccountManager under this
 * dialog's tag, and the reply comes back to loginSuccess or loginError. Both success and closing
 * the dialog are reported to loginCallback.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.dialog.QQAuthDialog;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class LoginDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AccountListView.OnAccountSelectListener {
    public static final String TAG = "LoginDialog";
    private EditText passwordInput;
    private EditText phoneInput;
    private Button loginButton;
    private CheckBox showPasswordCheck;
    private TextView registerText;
    private AccountListView accountHistory;
    private CheckBox historyCheck;
    private ImageButton clearPhoneButton;
    private View firstGameView;
    private TextView forgetPwdText;
    private String savedPassword;
    private boolean active = true;
    private AccountManager.LoginListener loginCallback;
    private boolean fromSwitch;

    // 密码框tag为此值时表示显示的是保存的密码
    private int maskedTag = 11111;

    /**
     * The callback receives the final result: onSuccess with user info after a login, or
     * onFailure(-2, "") when the dialog is closed.
     */
    public LoginDialog(AccountManager.LoginListener callback, boolean fromSwitch) {
        this.loginCallback = callback;
        this.fromSwitch = fromSwitch;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registering under the dialog tag lets replies addressed by getDialogTag() reach the
        // @CallbackMethad methods of this instance.
        CallbackDispatcher.getInstance().register(getDialogTag(), this);
        View v = inflater.inflate(ResourceUtil.getLayoutId(activity, ""), null);
        initContentView(v);

        bindViews();

        fromSwitch = false;
        findViewByName("").setVisibility(View.VISIBLE);
        findViewByName("").setVisibility(View.GONE);

        return v;
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    /**
     * Each text field gets two watchers. This dialog clears a masked password on edit, and
     * LoginButtonWatcher enables or disables the login button.
     */
    public void bindViews() {
        phoneInput = (EditText) findViewById(ResourceUtil.getId(activity, "ed_phone"));
        phoneInput.addTextChangedListener(this);
        passwordInput = (EditText) findViewById(ResourceUtil.getId(activity, ""));
        passwordInput.addTextChangedListener(this);

        phoneInput.addTextChangedListener(new LoginButtonWatcher());
        passwordInput.addTextChangedListener(new LoginButtonWatcher());

        loginButton = (Button) findViewById(ResourceUtil.getId(activity, "bt_login"));
        showPasswordCheck = (CheckBox) findViewById(ResourceUtil.getId(activity, ""));
        showPasswordCheck.setOnCheckedChangeListener(this);
        // CompoundButton notifies its listener only when the state changes. Setting true and then
        // false forces two callbacks, so the password field ends in hidden-password mode.
        showPasswordCheck.setChecked(true);
        showPasswordCheck.setChecked(false);
        historyCheck = (CheckBox) findViewById(ResourceUtil.getId(activity, "ib_acco_history"));
        historyCheck.setOnCheckedChangeListener(this);
        historyCheck.setChecked(false);

        clearPhoneButton = (ImageButton) findViewById(ResourceUtil.getId(activity, "ib_phone_clean"));
        registerText = (TextView) findViewById(ResourceUtil.getId(activity, "bt_regster"));
        registerText.setOnClickListener(this);
        firstGameView = findViewById(ResourceUtil.getId(activity, "bt_first_game"));
        firstGameView.setOnClickListener(this);

        forgetPwdText = (TextView) findViewById(ResourceUtil.getId(activity, ""));
        forgetPwdText.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        findViewById(ResourceUtil.getId(activity, "")).setOnClickListener(this);

        super.setInputFilter(phoneInput, false);
        super.setInputFilter(passwordInput, false);

        // Calling onResume here applies the history toggle and the last account as soon as the
        // views exist. The lifecycle call later repeats the fill and the registration.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no saved logins, the history toggle is hidden and nothing is prefilled. Otherwise
        // the most recent login model fills both fields.
        if (AccountManager.getInstance(activity).isLoginHistoryEmpty()) {
            historyCheck.setVisibility(View.GONE);
        } else {
            historyCheck.setVisibility(View.VISIBLE);

            LoginModel model = AccountManager.getInstance(activity).getLastLoginModel();
            if (model != null) {
                fillLoginModel(model);
            }
        }


        CallbackDispatcher.getInstance().register(getDialogTag(), this);
    }

    /**
     * Replacing the callback also re-registers, so dispatched replies still reach this instance.
     */
    public void setCallback(AccountManager.LoginListener callback) {
        this.loginCallback = callback;
        CallbackDispatcher.getInstance().register(getDialogTag(), this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == ResourceUtil.getId(activity, "")) {
            // Show-password toggle: while the field holds a saved password's mask, the password
            // cannot be revealed, so the box is unchecked again and a toast is shown.
            int tag = passwordInput.getTag() == null ? 0 : (int) passwordInput.getTag();
            if (tag == maskedTag) {
                buttonView.setChecked(false);
                showToast("不可查看密码");
            } else {
                if (isChecked) {

                    //显示明文: TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    passwordInput.setSelection(passwordInput.getEditableText().length());
                } else {
                    //隐藏暗文: TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getEditableText().length());
                }
            }


        } else if (buttonView.getId() == ResourceUtil.getId(activity, "ib_acco_history")) {
            // The account history list is created on the first toggle and reused afterwards.
            // Checking the box refreshes and shows it, and unchecking hides it.
            if (accountHistory == null) {
                ListView listView = (ListView) findViewById(ResourceUtil.getId(activity, "lv_acco_history"));
                accountHistory = new AccountListView(activity, listView);
                accountHistory.setOnAccountSelectListener(this);
            }

            if (isChecked) {
                accountHistory.refresh();
            } else {
                accountHistory.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(activity, "bt_login")) {
            // The other branches open QQAuthDialog and close this dialog, clear the username, open
            // phone registration, or open ForgetPayPwdDialog.
            doLogin();
        } else if (v.getId() == ResourceUtil.getId(activity, "")) {
            QQAuthDialog.newInstance(loginCallback, false, false).show(activity.getFragmentManager(), "QQAuthDialog");
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(activity, "ib_phone_clean")) {
            phoneInput.setText("");
        } else if (v.getId() == ResourceUtil.getId(activity, "bt_regster")) {
            RegisterByPhoneDialog.newInstance("onRegisterByPhone").show(activity.getFragmentManager(), "RegisterByPhone");
        } else if (v.getId() == ResourceUtil.getId(activity, "")) {
            ForgetPayPwdDialog.newInstance("").show(getFragmentManager(), "ForgetPayPwdDialog");
        } else if (v.getId() == ResourceUtil.getId(activity, "bt_first_game")) {
            // 首次游戏
            UserInfo userInfo = new UserInfo();
            userInfo.loginType = LoginModel.GUEST_TYPE;
            LoginModel model = new LoginModel();
            model.loginType = LoginModel.GUEST_TYPE;
            userInfo.loginModel = model;
            PrepareLoginDialog prepareLoginDialog = new PrepareLoginDialog(loginCallback, userInfo);
            prepareLoginDialog.show(activity.getFragmentManager(), PrepareLoginDialog.TAG);
            dismiss();
        }
    }

    private void doLogin() {

        // A tag of maskedTag means the field shows the mask rather than user input. The tag is
        // treated as 0 when unset.
        int passwordTag = passwordInput.getTag() == null ? 0 : (int) passwordInput.getTag();
        String username = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // An empty password stops the login before any request, whether it was typed or saved.
        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            showToast(ResourceUtil.getString(activity, ""));
        } else {
            LoginModel model = new LoginModel();
            model.uName = username;

            // 输入框tag为maskedTag表示显示的不是用户输入
            // 所以此时密码用保存的密文
            if (passwordTag != maskedTag) {
                // The six-character minimum applies only to typed passwords. A typed password is
                // encoded with PasswordEncoder before being stored in the model.
                if (password.length() < 6) {
                    passwordInput.requestFocus();
                    showToast("密码长度不够");
                    return;
                }
                password = PasswordEncoder.encode(password);
                model.setPwd(password, false);
            } else {
                // The saved password comes from a stored LoginModel's getPwd() and is passed on as
                // is, without encoding it again.
                model.setPwd(savedPassword, false);
            }


            // The reply is addressed to this dialog's tag and routed to the methods whose ids are
            // "loginSuccess" and "loginError".
            AccountManager.getInstance(activity).login(
                    getDialogTag(),
                    model, "loginSuccess",
                    "loginError"
            );

            hideKeyboard(passwordInput);

            // Both reply handlers dismiss this loading indicator.
            showLoading(ResourceUtil.getString(activity, ""));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for edits to both fields, because this watcher is attached to each. Editing the
        // username while a saved password is masked also clears the password.
        int tag = passwordInput.getTag() == null ? 0 : (int) passwordInput.getTag();

        if (tag == maskedTag) {
            // 显示保存的密码时输入内容发生改变
            // 说明用户要重新输入，清除保存的密码显示
            passwordInput.setTag(0);
            passwordInput.setText("");
        }

        // The Editable is compared by identity to tell which field changed.
        if (s == phoneInput.getText()) {
            boolean isEmpty = TextUtils.isEmpty(phoneInput.getText().toString());

            clearPhoneButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);

            // Typing a username closes an open history list and unchecks its toggle.
            if (accountHistory != null) {
                accountHistory.hide();
                historyCheck.setChecked(false);
            }
        } else if (s == passwordInput.getText()) {
        }
    }

    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(Object... args) {
        dismissLoading();
        phoneInput.setText("");
        passwordInput.setText("");

        if (loginCallback != null) {
            loginCallback.onSuccess(getUserInfo());
        }
        dismiss();
    }

    @CallbackMethad(id = "loginError")
    private void showLoginError(Object... args) {
        dismissLoading();
        // Reads the second dispatched argument as the message text, so the reply must carry at
        // least two arguments.
        Toast.makeText(activity, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDialogClose(boolean back) {
        super.onDialogClose(back);

        if (loginCallback != null) {
            loginCallback.onFailure(-2, "");
        }
    }

    @Override
    public void onAccountSelected(LoginModel loginModel) {
        fillLoginModel(loginModel);
    }

    /**
     * The username is set first, and that setText fires afterTextChanged. If a previous mask is
     * still tagged, it is cleared at that point. Setting the mask text before tagging it keeps the
     * new mask from being cleared by its own setText.
     */
    private void fillLoginModel(LoginModel loginModel) {
        phoneInput.setText(loginModel.uName);
        historyCheck.setChecked(false);
        savedPassword = loginModel.getPwd();
        passwordInput.setText("**********");
        passwordInput.setTag(maskedTag);
    }

    /**
     * Enables the login button only when both trimmed fields have at least six characters. For
     * example, "abc12" keeps it disabled, while the ten-character mask counts as a valid password.
     */
    class LoginButtonWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String uName = phoneInput.getText().toString().trim();
            String pwd = passwordInput.getText().toString().trim();

            if (uName.length() < 6 || pwd.length() < 6) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    }

}
