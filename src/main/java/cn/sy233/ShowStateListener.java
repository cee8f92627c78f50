package cn.sy233;

class ShowStateListener implements PullRefreshListener {
    final ActionDialog owner;

    ShowStateListener(ActionDialog actionDialog) {
        this.owner = actionDialog;
    }

    @Override // cn.sy233.PullRefreshListener
    public void onOpen() {
        if (!owner.started) {
            ActionDialog.updateState(owner);
            owner.started = true;
        }
        owner.visible = true;
    }

    @Override // cn.sy233.PullRefreshListener
    public void onClose() {
        owner.visible = false;
    }
}
