package cn.sy233;

class ShowStateListener implements PullRefreshListener {
    final GiftPackageDialog owner;

    ShowStateListener(GiftPackageDialog dialog) {
        this.owner = dialog;
    }

    @Override // cn.sy233.PullRefreshListener
    public void onOpen() {
        if (!owner.started) {
            GiftPackageDialog.loadGifts(owner);
            owner.started = true;
        }
        owner.visible = true;
    }

    @Override // cn.sy233.PullRefreshListener
    public void onClose() {
        owner.visible = false;
    }
}
