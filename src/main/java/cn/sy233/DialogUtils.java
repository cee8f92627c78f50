/*
 * Static helpers that inflate named layouts and wrap them in dialogs: a non-cancelable loading
 * spinner, a two-button confirm dialog shared by the custom and operator variants, and a six-digit
 * password dialog. Each helper finds its views by resource name through ResourceUtil, so the
 * layouts must contain the expected ids. Button clicks go through the small listener classes to a
 * DialogInterface.OnClickListener or a PasswordInputListener. Those classes report 0 for the
 * confirm side and 1 for the cancel side.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogUtils {
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALTERNATE = 1;

    public static Dialog createLoadingDialogById(Context context, int tipStringId) {
        return createLoadingDialog(context, context.getString(tipStringId));
    }

    /**
     * Builds a loading dialog that back cannot close. An empty or null message hides the tip text. The
     * spinner animation starts here, before the dialog is shown.
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        Dialog dialog;
        ContextThemeWrapper create_dialog_theme = new ContextThemeWrapper(context, 0);
        View view = LayoutInflater.from(create_dialog_theme).inflate(
                ResourceUtil.getLayoutId(context, "sy233loading_dialog"),
                null);
        // The view with id dialog_view, looked up in the inflated tree, becomes the dialog's
        // content, so the layout must include that id.
        LinearLayout linearLayout = view.findViewById(
                ResourceUtil.getId(context, "dialog_view"));

        TextView textView = view.findViewById(
                ResourceUtil.getId(context, "tipTextView"));

        if (TextUtils.isEmpty(message)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
        }

        dialog = new Dialog(create_dialog_theme, ResourceUtil.getStyleId(context, "sy233loading_dialog"));
        Animation animation = AnimationUtils.loadAnimation(context,
                ResourceUtil.getAnimId(context, "sy233loading_animation"));
        ((ImageView) view.findViewById(ResourceUtil.getId(context, "img"))).startAnimation(animation);
        dialog.setCancelable(false);
        dialog.setContentView(linearLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setOnShowListener(new EmptyShowListener());
        return dialog;
    }

    /**
     * Looks the spinner up through the dialog, so it works only on a dialog whose content holds an
     * img view, such as one from createLoadingDialog. A fresh Animation is loaded on each call,
     * which restarts the spin.
     */
    public static void startLoadingAnimation(Dialog dialog, Context context) {
        new ContextThemeWrapper(context, 0);
        ((ImageView) dialog.findViewById(ResourceUtil.getId(context, "img")))
                .startAnimation(AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "sy233loading_animation")));
    }

    /**
     * Passes an empty message, so the layout's tip text is blank. The buttons report 1 for cancel
     * and 0 for ok through createConfirmDialog.
     */
    public static Dialog createCustomDialog(Context context, CharSequence title, String cancel, String ok, DialogInterface.OnClickListener onClickListener) {

        return createConfirmDialog(
                context,
                "sy233custom_dialog",
                title,
                "",
                cancel,
                ok,
                onClickListener);
    }

    /**
     * cancel--click_button(1) , ok---click_button(0)
     */
    public static Dialog createOperatorDialog(Context context, CharSequence title, String cancel, String ok, DialogInterface.OnClickListener onClickListener) {

        return createConfirmDialog(
                context,
                "sy233dialog_operator",
                title,
                "",
                cancel,
                ok,
                onClickListener);
    }

    /**
     * layoutName must hold views with ids tiptitle, tipTextView, bt_cancel and bt_ok; a missing
     * one makes findViewById return null and the later setText throw. The dialog is created before
     * the buttons are wired because each click listener keeps it in order to dismiss it.
     */
    public static Dialog createConfirmDialog(
            Context context,
            String layoutName,
            CharSequence title,
            String message,
            String cancel,
            String ok,
            DialogInterface.OnClickListener onClickListener) {
        View view = LayoutInflater.from(new ContextThemeWrapper(context, 0)).inflate(
                ResourceUtil.getLayoutId(context, layoutName),
                null);

        TextView titleTextView = view.findViewById(ResourceUtil.getId(context, "tiptitle"));
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        TextView tip_textview = view.findViewById(ResourceUtil.getId(context, "tipTextView"));
        // The message is set even when empty, so the tip view stays visible with no text.
        tip_textview.setText(message);

        Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "sy233loading_dialog"));

        TextView bt_cancel = view.findViewById(ResourceUtil.getId(context, "bt_cancel"));
        bt_cancel.setText(cancel);
        bt_cancel.setOnClickListener(new CancelClickListener(dialog,onClickListener));

        TextView bt_ok = view.findViewById(ResourceUtil.getId(context, "bt_ok"));
        bt_ok.setText(ok);
        bt_ok.setOnClickListener(new ConfirmClickListener(dialog,onClickListener));

        // Cancelable, so back closes the dialog without calling onClickListener; only the two
        // buttons report a result.
        dialog.setCancelable(true);
        dialog.setContentView(
                view,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    public static Dialog createPasswordDialog(Context context, String title, String cancelTitle, String okTitle, final PasswordInputListener inputListener) {
        View dialogView = LayoutInflater.from(new ContextThemeWrapper(
                context,
                0))
                .inflate(ResourceUtil.getLayoutId(context, "sy233dialog_pwd"), null);
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "sy233loading_dialog"));
        final EditText edPwd = dialogView.findViewById(ResourceUtil.getId(context, "ed_pwd"));
        final CheckBox checkBox = dialogView.findViewById(ResourceUtil.getId(context, "ib_pwd_show"));

        edPwd.setHint("请输入6位数字支付密码");
        // Filters run in array order. The digit check first drops any insertion that contains a
        // non-digit, then the length filter caps the text at 6 characters, so a seventh digit is
        // refused.
        edPwd.setFilters(new InputFilter[]{new DigitsInputFilter(context), new InputFilter.LengthFilter(6)});
        checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(edPwd));

        // Toggling on and then off guarantees at least one real change. The listener therefore
        // runs and leaves the field masked, whatever checked state the layout gave the box.
        checkBox.setChecked(true);
        checkBox.setChecked(false);

        TextView bt_cancel = dialogView.findViewById(ResourceUtil.getId(context, "bt_cancel"));
        TextView titleTextView = dialogView.findViewById(ResourceUtil.getId(context, "tiptitle"));

        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // With no cancel text the cancel button is hidden. Because the dialog is not cancelable,
        // it then closes only when the caller dismisses it.
        if (!TextUtils.isEmpty(cancelTitle)) {
            bt_cancel.setText(cancelTitle);
            bt_cancel.setOnClickListener(new PasswordCancelListener(dialog,inputListener,edPwd));
        } else {
            bt_cancel.setVisibility(View.GONE);
        }

        TextView bt_ok = dialogView.findViewById(ResourceUtil.getId(context, "bt_ok"));
        bt_ok.setText(okTitle);
        // The ok listener does not dismiss, so the dialog stays open until the
        // PasswordInputListener closes it, for example after checking the entered password.
        bt_ok.setOnClickListener(new PasswordConfirmListener(inputListener,edPwd));
        dialog.setCancelable(false);
        dialog.setContentView(
                dialogView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * Receives the password field and 0 for the ok button or 1 for cancel. With 1 the dialog is
     * already dismissed; with 0 it is still showing.
     */
    public interface PasswordInputListener {
        void onResult(EditText passwordEditText, int dialogResultCode);
    }
}
