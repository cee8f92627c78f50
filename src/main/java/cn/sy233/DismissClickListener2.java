package cn.sy233;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
    final ActionDialog owner;

    DismissClickListener2(ActionDialog actionDialog) {
        this.owner = actionDialog;
    }

    @Override
    public void onClick(View view) {
        view.setVisibility(8);
        ActionDialog.updateState(owner);
        owner.setMessage("");
    }
}
