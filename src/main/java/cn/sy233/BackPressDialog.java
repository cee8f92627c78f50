/*
 * Dialog that lets one registered listener veto the back key before the default back handling
 * runs.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.Context;

public class BackPressDialog extends Dialog {
    private BackPressListener backPressListener;

    public BackPressDialog(Context context) {
        super(context);
    }

    public BackPressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BackPressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    @Override
    public void onBackPressed() {
        // With no listener, or when interceptBackPress returns false, the platform's default back
        // behaviour runs. Returning true swallows the press and the dialog stays open.
        if (backPressListener!=null){
            if (!backPressListener.interceptBackPress()) super.onBackPressed();
        }else super.onBackPressed();
    }

    public interface BackPressListener {
        boolean interceptBackPress();
    }
}
