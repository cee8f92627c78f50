package cn.sy233;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    final BaseDialogFragment owner;

    BackClickListener2(BaseDialogFragment informationDialog) {
        this.owner = informationDialog;
    }

    @Override
    public void onClick(View view) {
        owner.interceptBackPress();
    }
}
