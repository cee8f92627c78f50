/*
 * Checks each edit and either rejects the inserted text, returning an empty string and toasting
 * the reason, or accepts it, returning it unchanged.
 */
package cn.sy233;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Rejects spaces and non-ASCII input, optionally requiring a letter as the first character. */
class InputValidationFilter implements InputFilter {
   final boolean letterStartRequired;
   final BaseDialogFragment dialog;

   InputValidationFilter(BaseDialogFragment baseDialogFragment, boolean requireLetterStart) {
      dialog = baseDialogFragment;
      letterStartRequired = requireLetterStart;
   }

   public CharSequence filter(CharSequence src, int start, int end, Spanned spanned, int dstart, int dend) {
      Matcher engCharMatcher = Pattern.compile("\\p{ASCII}*").matcher(src);
      boolean isAsciiOnly = engCharMatcher.matches();
      // Empty input, such as a deletion, matches the ASCII pattern and has no space, so it passes.
      boolean isEmpty = TextUtils.isEmpty(src);
      boolean hasSpace = false;
      if (!isEmpty) {
         hasSpace = TextUtils.indexOf(src, ' ') >= 0;
      }
      // A space takes priority: "a b" is rejected with the space toast even though it is ASCII.
      if (hasSpace) {
         dialog.showToast("不可输入空格");
         return "";
      }
      if (!isAsciiOnly) {
         dialog.showToast("不能输入中文");
         return "";
      }
      // The first-letter rule applies only when the field is empty before the edit; typing "1abc"
      // into an empty field is rejected, while "1" typed after "a" is accepted.
      if (letterStartRequired && isAsciiOnly && !hasSpace && !TextUtils.isEmpty(src) && TextUtils.isEmpty(spanned)) {
         char firstChar = src.charAt(0);
         if (!(firstChar >= 'A' && firstChar <= 'Z') && !(firstChar >= 'a' && firstChar <= 'z')) {
            dialog.showToast("只能输入字母开头");
            return "";
         }
      }
      return src;
   }
}
