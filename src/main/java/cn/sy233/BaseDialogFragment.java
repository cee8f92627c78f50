/*
 * Base class for the SDK's dialog screens, built on DialogFragment. onAttach stores the host
 * activity, and onCreate applies the dialog style, registers the fragment with CallbackDispatcher
 * under getDialogTag so its @CallbackMethad methods receive results, and pushes it on DialogStack.
 * onDestroy undoes both steps and closes any loading dialog. Subclasses pass their inflated layout
 * to initContentView before using findViewById, findViewByName or setTitle, since those search
 * rootView. showLoading and dismissLoading share pendingCount so the loading dialog stays up until
 * every pending request has ended.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * 
 * @Title:  BaseDialogFragment.java   
 * @Description: 
 * Dialog 基类
 */
public abstract class BaseDialogFragment extends DialogFragment implements BackPressDialog.BackPressListener {
	public Activity activity;
	protected View rootView;
		/**
		 * Fallback id for a content view built in code, used when the layout has no view named
		 * "popu_contentview".
		 */
		public static final int CONTENT_VIEW_ID = 3333;
	private ViewGroup contentView;
	private TextView tipView;
	private TextView titleView;
	protected Dialog loadingDialog;
	protected PopupWindow popupWindow;
	protected ContextThemeWrapper themedContext;
	/**
	 * Count of showLoading calls not yet matched by dismissLoading; DismissRunnable reads it.
	 */
	int pendingCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is already set because onAttach runs before onCreate.
		setStyle(DialogFragment.STYLE_NORMAL, ResourceUtil.getStyleId(activity,"hostdialog"));
		// onDestroy unregisters with the same tag, so getDialogTag must return a fixed value for
		// the fragment's lifetime.
		CallbackDispatcher.getInstance().register(getDialogTag(), this);
		DialogStack.getInstance().push(this);
	}

	protected void applyWindowBackground() {
		// Only a dialog that is alone on DialogStack gets this background colour; dialogs opened
		// over it are left as they are.
		if (getDialog() != null && DialogStack.getInstance().getStackSize() == 1) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(SdkColors.DIALOG_BACKGROUND));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// BackPressDialog forwards back presses to interceptBackPress on this fragment.
		BackPressDialog dialog = new BackPressDialog(getActivity(), getTheme());
		dialog.setBackPressListener(this);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		themedContext = new ContextThemeWrapper(activity, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (getDialog() != null) {
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public boolean shouldAllowBackDismiss() {
		return true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden && loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CallbackDispatcher.getInstance().unregister(getDialogTag());
		// Matches the push in onCreate; the loading dialog is closed so it does not outlive the
		// fragment.
		DialogStack.getInstance().popDialog(BaseDialogFragment.this);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void initContentView(View dialogView) {
		if (getDialog() != null) {
			int animStyle = activity.getResources().getIdentifier("sy233popwin_anim_style", "style",
					activity.getPackageName());
			getDialog().getWindow().setWindowAnimations(animStyle);
		}
		rootView = dialogView;
		// Looked up by resource name first, then by CONTENT_VIEW_ID; if neither exists,
		// adjustWidth does nothing.
		contentView = (ViewGroup) findViewById(ResourceUtil.getId(activity, "popu_contentview"));
		if (contentView == null) {
			contentView = (ViewGroup) findViewById(CONTENT_VIEW_ID);
		}
		// These steps rely on rootView and contentView set just above.
		applyWindowBackground();
		adjustWidth();
		bindCommonListeners();
	}

	public abstract String getDialogTag();

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public int getResIdentifier(String name) {
		return ResourceUtil.getId(activity, name);
	}

	public View findViewByName(String name) {
		return rootView.findViewById(ResourceUtil.getId(activity, name));
	}

	@CallbackMethad(id = "onCloseAll")
	private void onCloseAll(Object... os) {
		dismiss();
	}

	/**
	 * 是否全屏显示
	 */
	public void setFullScreen(boolean enable) {

		// Changes the host activity's window, not the dialog's; false clears only the
		// FLAG_FULLSCREEN bit.
		if (enable) {
			// 取消状态栏
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(params);
		} else {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(params);
		}
	}

	public boolean isPopupShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	public void bindCommonListeners() {
		View backView = findViewById(ResourceUtil.getId(activity, "back"));
		if (backView != null) {
			// Back and close views are optional; a layout without a view named "back" or "close"
			// simply gets no handler.
			backView.setOnClickListener(new BackClickListener(this));
		}

		View closeView = findViewById(ResourceUtil.getId(activity, "close"));
		if (closeView != null) {
			closeView.setOnClickListener(new CloseClickListener(this));
		}

		rootView.setOnKeyListener(new DialogKeyListener(this));
	}

	public void setTitle(String title) {
		titleView = (TextView) findViewById(ResourceUtil.getId(activity, "sy233title"));
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public void dismissLoading() {
		// The count changes now but the dismiss runs 80 ms later; e.g. show, show, dismiss leaves
		// 1 and the dialog stays, and the second dismiss reaches 0 and closes it. Both methods
		// need rootView, so call them only after initContentView.
		pendingCount--;
			rootView.postDelayed(new DismissRunnable(this), 80);
	}

	public void showLoading(final String msg) {
		pendingCount++;
			rootView.postDelayed(new ShowTipRunnable(this, msg), 80);
	}

	public UserInfo getUserInfo() {
		return AccountManager.getInstance(activity).getUserInfo();
	}

	public void saveUserInfo(UserInfo info) {
		AccountManager.getInstance(activity).setUserInfo(info);
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void adjustWidth() {
		if (contentView != null) {
			contentView.setOnClickListener(new EmptyClickListener(this));
			boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			boolean shouldFixWidth = landscape && shouldFixWidth();
			// In landscape with shouldFixWidth true the width is 320 dp; in portrait, or when a
			// subclass returns false, it wraps its content.
			contentView.getLayoutParams().width = shouldFixWidth ? DensityUtil.dip2px(activity, 320.0F)
					: ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	public boolean shouldFixWidth() {
		return true;
	}

	public void setInputFilter(EditText inputView, boolean limitFirstAlpha) {
		if (inputView != null) {
			// This limits input to 16 characters on top of the character rules in InputValidationFilter.
			inputView.setFilters(new InputFilter[] { new InputValidationFilter(this, limitFirstAlpha), new InputFilter.LengthFilter(16) });
		}
	}

	public void onPostInit() {
	}

	public void refreshUserInfo() {
				// Drops the "UserHistory" entry from KeyValueStore before requesting fresh user
				// info, whose result goes to DialogCallback.
				KeyValueStore.getInstance().remove("UserHistory");
				LoginCallbackManager.getInstance().requestUserInfo(activity, new DialogCallback(this));
	}

	@Override
	public boolean interceptBackPress() {
		// Uses the same hook as BackClickListener, with isBack true.
		onDialogClose(true);
		return false;
	}

	/**
	 * Empty hook for subclasses; isBack is true for back presses and false for the close button.
	 */
	public void onDialogClose(boolean isBack) {

	}
}
