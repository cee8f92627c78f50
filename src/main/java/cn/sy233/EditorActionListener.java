/*
 * Hides the soft keyboard for the recharge popup's amount field on any editor action, reaching the
 * input method service through the popup's context.
 */
package cn.sy233;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final  RechargePopupView popupView;
    final   EditText editText;

    EditorActionListener(RechargePopupView popupView, EditText editText) {
        this.popupView=popupView;
        this.editText=editText;
    }

    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        ((InputMethodManager) popupView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Returning false leaves the action unconsumed, so the field's default handling still runs
        // after the keyboard is hidden.
        return false;
    }

}
