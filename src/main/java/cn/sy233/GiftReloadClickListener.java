/*
 * Handles a tap on the reload control: it hides the tapped view, loads the owning dialog's gifts
 * again, then clears its message.
 */
package cn.sy233;

import android.view.View;

class GiftReloadClickListener implements View.OnClickListener {
    final GiftPackageDialog owner;

    GiftReloadClickListener(GiftPackageDialog actionDialog) {
        this.owner = actionDialog;
    }

    @Override
    public void onClick(View view) {
        view.setVisibility(View.GONE);
        GiftPackageDialog.loadGifts(owner);
        owner.setMessage("");
    }
}
