/*
 * Key listener that bindCommonListeners puts on dialog root views; returning false leaves every
 * key to default handling.
 */
package cn.sy233;

import android.view.KeyEvent;
import android.view.View;

class DialogKeyListener implements View.OnKeyListener {
		final BaseDialogFragment owner;
		DialogKeyListener(BaseDialogFragment fragment) {
			owner = fragment;
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}
	}
