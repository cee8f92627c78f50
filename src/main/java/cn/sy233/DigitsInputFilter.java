/*
 * Input filter that accepts an edit only when the whole inserted text is digits. Otherwise it
 * shows a short toast and replaces the insertion with nothing.
 */
package cn.sy233;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.util.regex.Pattern;

final class DigitsInputFilter implements InputFilter {
    final  Context context;

    DigitsInputFilter(Context context) {
        this.context=context;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions pass because their empty source matches the starred pattern. A paste of "12a"
        // is dropped whole, while "123" is kept.
        if (!Pattern.compile("\\p{Digit}*").matcher(source).matches()) {
            Toast.makeText(context, "只能输入数字", Toast.LENGTH_SHORT).show();

            return "";
        }
        return source;
    }
}
