/*
 * Account settings dialog that shows the user's id, username, phone and QQ binding state and opens
 * dialogs to bind, unbind or set passwords. initViews wires each control to onClick, loads the
 * cached customer-service info and requests a fresh copy that arrives through the
 * "getCinfoSuccess" callback. refreshBindInfo rereads UserInfo from AccountManager and redraws the
 * binding rows; it runs on view creation, on each resume and after QQ is unbound. Unbinding is
 * offered only while another binding remains, a login password needs a bound phone or username,
 * and a pay password needs a bound phone.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.dialog.QQAuthDialog;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class AccountSecurityFragment extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * KeyValueStore key for the customer-service info, so an earlier fetched value is available
	 * before the new request returns.
	 */
	public static final String CUSTOM_SERVER_KEY = "customserver";
	private CustomServerModel mCustomServer;
	private TextView mCopyIDView;
	private TextView mBindUserNameView;
	private TextView mBindPhoneView;
	private TextView mBindQQView;

	private TextView mUserIDView;
	private TextView mUserNameView;
	private TextView mPhoneView;
	private TextView mQQView;
	private View mLoginPwdLayout;
	private View mPayPwdLayout;
	private View mCustomServerLayout;
	/**
	 * Package-private so UnbindQqConfirmListener can read the QQ openId and guest flag; replaced
	 * on each refreshBindInfo.
	 */
	UserInfo mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfo = getUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views already exist here because onCreateView runs before onResume.
		refreshBindInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater
				.inflate(ResourceUtil.getLayoutId(getActivity(), "sy233activity_account_securityr"), null);
		// Must come first: it sets rootView, which findViewByName and setTitle search.
		initContentView(dialogView);
		initViews();
		setTitle("设置");
		return dialogView;
	}

	@Override
	public String getDialogTag() {
		return "AccountSecurityDialog";
	}

	private void initViews() {
		findViewByName("sy233line").setVisibility(View.GONE);
		mCopyIDView = (TextView) findViewByName("sy233bt_copy_id");
		mBindUserNameView = (TextView) findViewByName("sy233bt_bind_username");
		mBindPhoneView = (TextView) findViewByName("sy233bt_bind_phone");
		mBindQQView = (TextView) findViewByName("sy233bt_bindqq");

		mUserIDView = (TextView) findViewByName("sy233tv_userid");
		mUserNameView = (TextView) findViewByName("sy233tv_username");
		mPhoneView = (TextView) findViewByName("sy233tv_phone");
		mQQView = (TextView) findViewByName("sy233tv_qq");
		mLoginPwdLayout = findViewByName("sy233ll_login_pwd");
		mPayPwdLayout = findViewByName("sy233ll_pay_pwd");
		mCustomServerLayout = findViewByName("sy233ll_c_server");

		mCopyIDView.setOnClickListener(this);
		mBindUserNameView.setOnClickListener(this);
		mBindPhoneView.setOnClickListener(this);
		mBindQQView.setOnClickListener(this);
		mLoginPwdLayout.setOnClickListener(this);
		mPayPwdLayout.setOnClickListener(this);
		mCustomServerLayout.setOnClickListener(this);

		mCustomServer = (CustomServerModel) KeyValueStore.getInstance().get(CUSTOM_SERVER_KEY);
		// The two names are the ids of the @CallbackMethad methods below; results reach this
		// fragment through the tag it registered in BaseDialogFragment.onCreate.
		AccountManager.getInstance(activity).getCustomServerInfo(getDialogTag(), "getCinfoSuccess", "getCinfoError");
		refreshBindInfo();
	}

	private void refreshBindInfo() {
		mInfo = getUserInfo();
		mUserIDView.setText(mInfo.outUserId);

		// With no username bound, the username text and its bind button are left as the layout set
		// them.
		if (mInfo.isBindUser()) {
			mUserNameView.setText(mInfo.uName);
			mBindUserNameView.setVisibility(View.GONE);
		}
		if (mInfo.isBindPhone()) {
			// Masks the middle four of eleven consecutive digits, e.g. 13912345678 becomes
			// 139****5678; a number without eleven consecutive digits is shown unchanged.
			mPhoneView.setText(mInfo.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
			mBindPhoneView.setText("解除");
		} else {
			mPhoneView.setText("(未绑定)");
			mBindPhoneView.setText("绑定");
		}
		if (mInfo.isBindQQ()) {
			mQQView.setText("QQ(" + mInfo.nicknameQQ + ")");
			mBindQQView.setText("解除");
		} else {
			mQQView.setText("(未绑定)");
			mBindQQView.setText("绑定");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Resource ids are resolved by name at runtime, so each branch compares against
		// getResIdentifier instead of generated constants.
		if (id == getResIdentifier("sy233bt_copy_id")) {// 复制ID
			copyToClipboard(activity, mInfo.outUserId);
		} else if (id == getResIdentifier("sy233bt_bind_username")) {// 绑定用户名
			BindUserNameDialog dialog = BindUserNameDialog.newInstance("");
			dialog.show(getFragmentManager(), "BindUserNameDialog");
		} else if (id == getResIdentifier("sy233bt_bind_phone")) {// 绑定/解绑手机
			onBindPhoneClick();
		} else if (id == getResIdentifier("sy233bt_bindqq")) {// 绑定/解绑QQ
			onBindQqClick();
		} else if (id == getResIdentifier("sy233ll_login_pwd")) {// 设置、修改登录密码
			if (mInfo.isBindPhone() || mInfo.isBindUser()) {
				UpdateLoginPwdDialog dialog = UpdateLoginPwdDialog.newInstance("");
				dialog.show(getFragmentManager(), "UpdateLoginPwd");
			} else {
				Dialog dialog = DialogUtils.createCustomDialog(activity, "需要绑定用户名或手机后，才能设置登录密码", "", "我知道了",
						new LoginPwdTipListener(this));
				dialog.show();
			}
		} else if (id == getResIdentifier("sy233ll_pay_pwd")) {// 设置、修改支付密码
			onPayPwdClick();
		} else if (id == getResIdentifier("sy233ll_c_server")) {// 联系客服
			try {
				// If mCustomServer is still null, this access throws and the catch shows a retry
				// toast; if no installed app handles the mqqwpa link, startActivity throws and the
				// QQ number is shown in a dialog instead.
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + mCustomServer.cQQ;
				Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(mIntent);
			} catch (Exception e) {
				if (mCustomServer == null) {
					showToast("请稍后再试");
					return;
				}
				Dialog dialog = DialogUtils.createCustomDialog(activity, "客服QQ:" + mCustomServer.cQQ, "", "确定",
						null);
				dialog.show();
				showToast("没有安装QQ");
			}
		}
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("用户ID", text));
		Toast.makeText(context, "复制ID成功", Toast.LENGTH_SHORT).show();
	}

	private void onBindQqClick() {
		if (mInfo.isBindQQ()) {
			// QQ may be unbound only while a phone or username stays bound, so the account keeps
			// another binding.
			if (mInfo.isBindPhone() || mInfo.isBindUser()) {// 已经绑定手机或用户名
				Dialog dialog = DialogUtils.createCustomDialog(activity, "确定解除QQ绑定吗?", "取消", "确定",
						new UnbindQqConfirmListener(this));
				dialog.show();
			} else {
				Dialog dialog = DialogUtils.createCustomDialog(activity, "需要绑定用户名或手机后，才能解绑QQ哦!", "",
						"我知道了", new QqTipListener(this));
				dialog.show();
			}
		} else {
			// Not bound yet: opens the QQ authorization dialog on the activity's fragment manager.
			QQAuthDialog dialog = QQAuthDialog.newInstance(null, false, true);
			dialog.show(activity.getFragmentManager(), "QQAuthDialog");
		}
	}

	private void onBindPhoneClick() {
		if (mInfo.isBindPhone()) {
			// Same rule as QQ: the phone may be unbound only while QQ or a username stays bound;
			// the second newInstance argument is true here and false when no phone is bound.
			if (mInfo.isBindQQ() || mInfo.isBindUser()) {// 已绑定qq或用户名
				BindPhoneDialog dialog = BindPhoneDialog.newInstance("", true, false);
				dialog.show(getFragmentManager(), "BindOrUnbindPhoneDialog");
			} else {
				Dialog dialog = DialogUtils.createCustomDialog(activity, "需要绑定用户名或QQ后，才能解绑手机哦!", "",
						"我知道了", new PhoneTipListener(this));
				dialog.show();
			}
		} else {
			BindPhoneDialog dialog = BindPhoneDialog.newInstance("", false, false);
			dialog.show(getFragmentManager(), "BindOrUnbindPhoneDialog");
		}
	}

	private void onPayPwdClick() {
		// Without a bound phone, the prompt's listener offers the bind-phone dialog instead.
		if (mInfo.isBindPhone()) {
			UpdatePayPwdDialog dialog = UpdatePayPwdDialog.newInstance("");
			dialog.show(getFragmentManager(), "UpdatePayPwd");
		} else {
			Dialog dialog = DialogUtils.createCustomDialog(activity, "请绑定手机后再设置支付密码", "取消", "确定",
					new UnbindPhoneConfirmListener(this));
			dialog.show();
		}
	}

	/**
	 * 获取客服QQ回调
	 */
	@CallbackMethad(id = "getCinfoSuccess")
	private void onCustomServerSuccess(Object... os) {
		// Replaces the loaded value and caches it so later openings start with it.
		mCustomServer = (CustomServerModel) os[0];
		KeyValueStore.getInstance().put(CUSTOM_SERVER_KEY, mCustomServer);
	}

	/**
	 * On error mCustomServer keeps the cached value, or stays null if none was cached.
	 */
	@CallbackMethad(id = "getCinfoError")
	private void onCustomServerError(Object... os) {
	}

	@CallbackMethad(id = "onUnBindQQSuccess")
	private void onUnbindQqSuccess(String message) {
		// Balances the showLoading made when the unbind request was sent.
		dismissLoading();
		showToast("解绑成功");
		// The cached UserInfo is changed locally and saved back instead of being fetched again;
		// getUserInfo rereads it from AccountManager on each call.
		getUserInfo().unBindQQ();
		saveUserInfo(getUserInfo());
		refreshBindInfo();
		// Only a session whose login type is QQ_type loses its history entry; the screen has
		// already been redrawn above.
		if (getUserInfo().getLoginType() == LoginModel.QQ_type) {
			// remove login history
			AccountManager.getInstance(activity).removeLoginHistory(getUserInfo().loginModel);
		}
	}

	@CallbackMethad(id = "onUnBindQQError")
	private void onUnbindQqError(int errorCode, String message) {
		// Also balances showLoading; the server message is shown as received.
		dismissLoading();
		showToast(message);
	}
}
