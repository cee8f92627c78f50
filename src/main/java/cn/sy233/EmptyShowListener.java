/*
 * Dialog show listener that does nothing when the dialog appears.
 */
package cn.sy233;

import android.content.DialogInterface;

final class EmptyShowListener implements DialogInterface.OnShowListener {

    EmptyShowListener() {
    }

    public void onShow(DialogInterface dialogInterface) {
    }
}
