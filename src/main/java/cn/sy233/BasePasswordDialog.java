/*
 * Base change-password dialog that subclasses complete through abstract hooks. onCreateView
 * inflates the layout, and initViews finds the fields and wires the forget, clean and confirm
 * clicks to onClick. Forget and clean open dialogs the subclass supplies. Confirm only requires
 * the confirm field to be non-blank before calling onConfirm; any other check belongs to the
 * subclass.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * 修改密码对话框基类: 旧密码, 新密码, 确认密码, "忘记密码" 和 "清除密码".
 * 子类: UpdateLoginPwdDialog, UpdatePayPwdDialog.
 */
public abstract class BasePasswordDialog extends BaseDialogFragment implements View.OnClickListener {
	protected EditText oldPwdView, newPwdView, confirmPwdView;
	/** forgetLayout 装着清除密码的按钮, 默认隐藏 */
	protected View forgetLayout, forgetButton;
	private View cleanButton, confirmButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233dialog_update_pwd"), null);
		initContentView(view);
		initViews();
		return view;
	}

	/**
	 * Overrides must call this first, because it sets every field that onClick and
	 * setForgetVisible use.
	 */
	protected void initViews() {
		oldPwdView = (EditText) findViewByName("sy233et_old_pwd");
		newPwdView = (EditText) findViewByName("sy233et_new_pwd");
		confirmPwdView = (EditText) findViewByName("sy233et_confirm_pwd");
		forgetLayout = findViewByName("sy233ll_forget");
		forgetButton = findViewByName("sy233tv_forget");
		cleanButton = findViewByName("sy233tv_clean");
		confirmButton = findViewByName("sy233bt_confirm");
		forgetButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/** 有旧密码时才显示旧密码输入框和 "忘记密码" */
	public void setForgetVisible(boolean visible) {
		// Reads fields set in initViews, so this can only be called after the view has been
		// created.
		oldPwdView.setVisibility(visible ? View.VISIBLE : View.GONE);
		forgetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == forgetButton) {
			showForgetDialog();
		} else if (v == cleanButton) {
			showCleanDialog();
		} else if (confirmPwdView.getText().toString().trim().length() == 0) {
			confirmPwdView.requestFocus();
			showToast(getHint());
		} else {
			onConfirm();
		}
	}

	protected abstract String getHint();

	protected abstract void showForgetDialog();

	protected abstract void showCleanDialog();

	protected abstract void onConfirm();
}
