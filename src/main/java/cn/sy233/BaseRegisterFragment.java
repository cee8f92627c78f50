/*
 * Base username dialog that subclasses fill in through text and type hooks. onCreateView inflates
 * the form, and initView finds its views, marks both inputs as typed, applies the hook texts and
 * filters, and binds the show-password box. It also shows the generate button only for type "1"
 * and wires the clicks before calling the initViews hook. The generate click asks AccountManager
 * for a random account, replying to this dialog's tag; confirm runs checkInput and, only on
 * success, onSubmit, which defaults to onConfirm.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;

/**
 * 用户名表单基类: 用户名, 密码 (可显示明文), 服务条款, 注册时可自动生成账号.
 * 子类: RegisterByUserNameDialog, BindUserNameDialog.
 */
public abstract class BaseRegisterFragment extends BaseDialogFragment implements View.OnClickListener {
	protected EditText userNameInput;
	protected EditText passwordInput;
	protected View agreementText;
	/** 显示密码 */
	protected CheckBox checkBox;
	private boolean passwordRequired = true;
	private View passwordLayout;
	private View genButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233dialog_username_form"), null);
		initContentView(view);
		initView();
		return view;
	}

	protected void initView() {
		userNameInput = (EditText) findViewByName("sy233et_username");
		passwordInput = (EditText) findViewByName("sy233et_pwd");
		passwordLayout = findViewByName("sy233ll_pwd");
		agreementText = findViewByName("sy233tv_agreement");
		checkBox = (CheckBox) findViewByName("sy233cb_pwd_show");
		genButton = findViewByName("sy233bt_gen");
		TextView confirmButton = (TextView) findViewByName("sy233bt_confirm");

		// tag 1 表示内容是自动生成的 (onGenUserName)
		userNameInput.setTag(0);
		// Both tags are reset to 0 each time the view is built, so a new view never starts marked
		// as generated.
		passwordInput.setTag(0);
		setTitle(getTitleText());
		userNameInput.setHint(getHintText());
		confirmButton.setText(getButtonText());
		setInputFilter(userNameInput, true);
		setInputFilter(passwordInput, false);
		// The listener toggles how passwordInput shows its text as the box is checked or
		// unchecked.
		checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordInput));
		// 自动生成账号只在注册表单提供
		genButton.setVisibility("1".equals(getType()) ? View.VISIBLE : View.GONE);
		genButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		initViews();
	}

	protected void initViews() {
	}

	@Override
	public void onClick(View v) {
		if (v == genButton) {
			// The replies go to the method ids "onGenUserName" and "genUserNameError" on this
			// dialog's tag; renaming a handler's id breaks that routing.
			AccountManager.getInstance(activity).getRandomAccount(getDialogTag(), "onGenUserName", "genUserNameError");
		} else if (checkInput()) {
			onSubmit();
		}
	}

	public void setPasswordVisible(boolean visible) {
		// Uses passwordLayout from initView, so this works only after the view has been created.
		passwordRequired = visible;
		passwordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 用户名至少6位, 需要时密码至少6位 */
	private boolean checkInput() {
		// Lengths are counted after trimming: "abcde" or "abcde " has 5 characters and fails,
		// while "abcdef" passes.
		if (userNameInput.getText().toString().trim().length() < 6) {
			userNameInput.requestFocus();
			showToast("用户名长度不够");
			return false;
		}
		if (passwordRequired && passwordInput.getText().toString().trim().length() < 6) {
			passwordInput.requestFocus();
			showToast("密码长度不够");
			return false;
		}
		return true;
	}

	@CallbackMethad(id = "genUserNameError")
	private void onGenUserNameError(int code, String msg) {
		// Shows only the server's message; neither input is changed.
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/** "1" 注册, "11" 绑定用户名 */
	protected String getType() {
		// The default "11" hides the generate button; a subclass returns "1" to show it.
		return "11";
	}

	protected String getTitleText() {
		return getHeaderText();
	}

	protected String getHeaderText() {
		return "用户名";
	}

	protected String getHintText() {
		return "请输入用户名";
	}

	protected String getButtonText() {
		return getConfirmText();
	}

	protected String getConfirmText() {
		return "确定";
	}

	protected void onSubmit() {
		onConfirm();
	}

	protected void onConfirm() {
	}
}
