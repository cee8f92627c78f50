/*
 * Base Android activity giving subclasses shared helpers: a back-button listener, title text,
 * toasts, a reusable loading dialog and soft-keyboard control. onCreate calls the initData hook,
 * which subclasses override; initListeners is a second empty hook that nothing here calls. Views
 * are looked up by resource name through ResourceUtil, and the back and title helpers do nothing
 * when the current layout lacks the named view.
 */
package cn.sy233.sdk.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.BackClickListener;
import cn.sy233.DialogUtils;
import cn.sy233.ResourceUtil;

public class BaseActivity extends Activity {
    /**
     * Set in the constructor from the runtime class, so it names the concrete subclass rather than
     * BaseActivity.
     */
    public String simpleName;
    /**
     * Created by the first showLoadingDialog call and reused by later calls.
     */
    public Dialog loadingDialog;
    private TextView titleView;
    private ImageView logoView;
    private TextView hintTextView;
    private TextView actionTextView;
    private Button submitButton;
    private View contentView;
    private View bottomView;
    private View headerView;
    public static int requestCode = 1025;
    protected TextView messageView;


    public BaseActivity() {

        simpleName = getClass().getSimpleName();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; a subclass that sets its layout only after calling
        // super.onCreate has no views yet during initData.
        initData();
    }


    public void setBackClickListener() {
        View view = findViewById(ResourceUtil.getResIdentifier(this, "back"));
        if (view != null) {
            view.setOnClickListener(new BackClickListener(this));
        }

    }

    public void setTitleText(String title) {
        titleView = (TextView) findViewById(ResourceUtil.getResIdentifier(this, ""));
        if (titleView != null) {
            titleView.setText(title);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        // The action-bar Up item closes this activity and consumes the event; other items get the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    public void showLoadingDialog(String message) {

        // The first call builds the dialog with the message; later calls reuse it, replacing the
        // text in its tipTextView and restarting the animation before showing it again.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, message);
        } else {

            TextView messageTextView = (TextView) loadingDialog.findViewById(ResourceUtil.getResIdentifier(this, "tipTextView"));
            messageTextView.setText(message);
            DialogUtils.startLoadingAnimation(loadingDialog, this);
        }
        loadingDialog.show();
    }


    /**
     * 隐藏键盘
     */
    public void hideKeybord(View focusView) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // No flags are passed, so the keyboard is hidden however it was opened.
        manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    public void showKeybord(View focusView) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
        // hideKeybord.
        manager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 初始化数据的方法
     */
    public void initData() {

    }


    /**
     * 初始化监听
     */
    public void initListeners() {

    }

}
