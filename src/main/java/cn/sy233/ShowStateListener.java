/*
 * Open/close listener for GiftPackageDialog's pull panel. The first open loads the gifts and sets
 * started, so later opens skip the load. visible follows whether the panel is currently open.
 */
package cn.sy233;

class ShowStateListener implements PullRefreshListener {
    final GiftPackageDialog owner;

    ShowStateListener(GiftPackageDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onOpen() {
        if (!owner.started) {
            GiftPackageDialog.loadGifts(owner);
            owner.started = true;
        }
        owner.visible = true;
    }

    @Override
    public void onClose() {
        owner.visible = false;
    }
}
