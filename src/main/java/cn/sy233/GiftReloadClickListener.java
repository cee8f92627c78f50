package cn.sy233;

import android.view.View;

class GiftReloadClickListener implements View.OnClickListener {
    final ActionDialog owner;

    GiftReloadClickListener(ActionDialog actionDialog) {
        this.owner = actionDialog;
    }

    @Override
    public void onClick(View view) {
        view.setVisibility(View.GONE);
        ActionDialog.updateState(owner);
        owner.setMessage("");
    }
}
