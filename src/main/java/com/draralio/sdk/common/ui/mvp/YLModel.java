package com.draralio.sdk.common.ui.mvp;

/**
 * Holds a back reference to its presenter, set by YLPresenter.init.
 */
public class YLModel<P extends YLPresenter> {

    protected P presenter;

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /**
     * Called when the presenter goes away; models release what they hold here.
     */
    public void onDestroy() {
    }
}
