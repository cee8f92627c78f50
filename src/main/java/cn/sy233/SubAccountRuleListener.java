/*
 * Opens the sub-account rules page in a WebViewDialog when SubAccountDialog's rule view is
 * clicked.
 */
package cn.sy233;

import android.view.View;

class SubAccountRuleListener implements View.OnClickListener {
	public SubAccountRuleListener(SubAccountDialog fragment) {
		this.owner = fragment;
	}

	final SubAccountDialog owner;

	@Override
	public void onClick(View v) {
		WebViewDialog dialog= WebViewDialog.newInstance("小号规则","https://api.sdkhost.example/guide/sub-account-guide.html");
		dialog.show(owner.getFragmentManager(),"WebViewDialog");
	}
}
