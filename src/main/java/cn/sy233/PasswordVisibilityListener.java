/*
 * Switches the password field between readable and masked text as the checkbox toggles, keeping
 * the cursor at the end in both modes.
 */
package cn.sy233;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final EditText edPwd;

    PasswordVisibilityListener(EditText edPwd) {
        this.edPwd=edPwd;
    }

    /**
     * Both modes use the text input class; the digit-only limit comes from the field's input
     * filters, not from the input type.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        //点击后的逻辑
        if (isChecked) {
            //显示密码
            edPwd.setInputType(
                    InputType.TYPE_CLASS_TEXT     |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            //光标置于输入框末尾
            edPwd.setSelection(edPwd.getEditableText().length());
        } else {
            // 设置为密码
            edPwd.setInputType(
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
            //光标置于输入框末尾
            edPwd.setSelection(edPwd.getEditableText().length());
        }
    }
}
