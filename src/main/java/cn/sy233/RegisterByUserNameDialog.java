/*
 * Username registration form built on BaseRegisterFragment. onCreateView reads the caller's
 * callback id, onSubmit sends the username and encoded password through AccountManager, and
 * results come back via CallbackMethad ids. After success, an account filled in by
 * onGenerateUserName (both inputs tagged 1) is saved as a screenshot, the caller is notified, and
 * a prompt offers phone binding. The bind flow ends in onBindSuccess, which clears the stored user
 * info and closes the dialog.
 */
package cn.sy233;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 用户名注册
 */

public class RegisterByUserNameDialog extends BaseRegisterFragment {

  /**
   * Caller's callback id; empty when none was given, and the dispatch in onRegisterSuccess is then
   * skipped.
   */
  private String callbackId;

  private static final String ARG_KEY = "data1";

  public static RegisterByUserNameDialog newInstance(String callbackId) {
    RegisterByUserNameDialog registerByUserNameDialog = new RegisterByUserNameDialog();

    Bundle args = new Bundle();
    args.putString(ARG_KEY, callbackId);
    registerByUserNameDialog.setArguments(args);
    return registerByUserNameDialog;
  }
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     // Read before the base view is created, so the id is already set whenever a callback fires.
     callbackId = getArguments().getString(ARG_KEY, "");
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public String getDialogTag() {
    return "RegisterByUserName";
  }

  @Override protected void initView() {
    super.initView();
    setTitle("用户名注册");
    agreementText.setVisibility(View.VISIBLE);
    userNameInput.setHint(ResourceUtil.getString(activity, "sy233input_username"));
    passwordInput.setHint(ResourceUtil.getString(activity, "sy233set_login_pwd"));
    agreementText.setVisibility(View.VISIBLE);
    agreementText.setOnClickListener(new UserNameAgreementClickListener(this));
  }

  @Override protected String getTitleText() {
    return "注册";
  }

  protected String getType() {
    return "1";
  }

  protected String getHeaderText() {
    return "注册";
  }

  protected String getHintText() {
    return "亲，请输入您的手机号";
  }

  protected String getConfirmText() {
    return "确定";
  }

  @Override protected void onSubmit() {
    showLoading(ResourceUtil.getString(activity, "sy233registing"));
    String password = PasswordEncoder.encode(passwordInput.getText().toString().trim());
    // The password is encoded and the verification code is left empty.
    // RegisterByPhoneDialog.submit passes true and an entered code instead.
    AccountManager.getInstance(activity)
        .register(getDialogTag(), false, userNameInput.getText().toString().trim(), password, "", "registerSuccess",
            "registerError");
  }

  @CallbackMethad(id = "registerSuccess") private void onRegisterSuccess(LoginModel data) {
    dismissLoading();
    Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
    // Only onGenerateUserName in this class sets both tags to 1, so hand-typed credentials are
    // never saved as an image.
    boolean isGenerated = (Integer) passwordInput.getTag() == 1 && (Integer) (userNameInput.getTag()) == 1;
    // 是自动生成的账号
    if (isGenerated) {
      // The whole rootView, which shows the generated username and password, is saved to an image
      // named after the username.
      saveCaptureAsImage(rootView, userNameInput.getText().toString().trim());
    }
    if (!TextUtils.isEmpty(callbackId)) {
      CallbackDispatcher.getInstance().dispatch(callbackId, true);
    }

    // The prompt's listener receives the LoginModel. Index 0 logs in with it and then opens the
    // bind-phone dialog, and the other button closes this dialog. This dialog stays open
    // meanwhile.
    DialogUtils.createCustomDialog(activity, "当前账号未绑定手机，绑定后可自行找回密码，保护账号安全。", "取消", "绑定",
        new BindDialogClickListener(this, data)).show();
  }
  /**
   * Answers the "onBind" id that BindRequestCallback hands to BindPhoneDialog; the stored user
   * info is cleared before closing.
   */
  @CallbackMethad(id = "onBind") private void onBindSuccess(int data) {
    AccountManager.getInstance(activity).clearUserInfo();
    dismiss();
  }
  /**
   * The message is expected as a String at args[1], as in RegisterByPhoneDialog.
   */
  @CallbackMethad(id = "registerError") private void onRegisterError(Object... args) {
    dismissLoading();
    String message = (String) args[1];
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * The checkbox is forced on, locked and hidden so the user cannot change it. The tags of 1 mark
   * the inputs as generated for onRegisterSuccess.
   */
  @CallbackMethad(id = "onGenUserName") private void onGenerateUserName(String username, String password) {
    checkBox.setChecked(true);
    checkBox.setEnabled(false);
    checkBox.setVisibility(View.GONE);
    userNameInput.setText(username);
    passwordInput.setText(password);
    userNameInput.setTag(1);
    passwordInput.setTag(1);
    showToast("已为你自动生成用户名和密码");
  }

  // 保存截屏
  public void saveCaptureAsImage(View view, String username) {
    // Drawing cache settings use a white background; the bitmap itself comes from captureView, and
    // the cache is destroyed once the save ends.
    view.setDrawingCacheEnabled(true);
    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    view.setDrawingCacheBackgroundColor(Color.WHITE);
    final Bitmap bitmap = captureView(view);
    try {
      // Nothing is written unless external storage is mounted. The image goes to the storage root,
      // for example user01 gives "user01自动注册账号.png".
      boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
      final String imgName = username + "自动注册账号.png";
      if (sdCardExist) {
        File appDir = Environment.getExternalStorageDirectory();
        File file = new File(appDir, imgName);
        // The stream is closed in finally so a compress or flush failure does not leave it open;
        // the failure still reaches the catch.
        FileOutputStream fos = new FileOutputStream(file);
        try {
          // PNG is lossless, so the quality value 90 has no effect on the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
          fos.flush();
        } finally {
          fos.close();
        }

        // Besides the file, a copy is inserted into the media store and a scan is broadcast so
        // gallery apps list the image.
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), imgName, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        activity.sendBroadcast(intent);
        showToast("账号已自动保存到sd卡");
      }
    } catch (Exception e) {
      // A failure while writing or publishing is only printed, and no toast is shown; the drawing
      // cache is still destroyed below.
      e.printStackTrace();
    }
    view.destroyDrawingCache();
  }

  /**
   * Renders the view at its current size onto a white ARGB_8888 bitmap. The view must already be
   * laid out, because a zero width or height makes createBitmap throw IllegalArgumentException.
   */
  private Bitmap captureView(View view) {
    int w = view.getWidth();
    int h = view.getHeight();
    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c =
        new Canvas(bmp);
    c.drawColor(Color.WHITE);
    // Lays the view out at the origin with its own size before drawing, so it lands at (0,0) on
    // the canvas.
    view.layout(0, 0, w, h);
    view.draw(c);
    return bmp;
  }
  public interface UserNameRegisterCallback {
    void onUserInfo(UserInfo data);
  }
}
