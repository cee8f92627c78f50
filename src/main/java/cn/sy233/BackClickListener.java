/*
 * Click handler for back buttons with two modes chosen by the constructor used. With a fragment it
 * reports a back close through onDialogClose(true) and dismisses only that dialog; with an
 * activity it finishes the activity.
 */
package cn.sy233;

import android.app.Activity;
import android.view.View;

public class BackClickListener implements View.OnClickListener {
		final BaseDialogFragment owner;
		final Activity activity;
		BackClickListener(BaseDialogFragment fragment) {
			owner = fragment;
			activity = null;
		}

		/**
		 * For an Activity screen: back finishes the activity.
		 */
		public BackClickListener(Activity activity) {
			owner = null;
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			if (owner == null) {
				activity.finish();
				return;
			}
			owner.onDialogClose(true);
			owner.dismiss();
		}
	}
