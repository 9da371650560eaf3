/*
 * View side of MVP, bound to its presenter type through setPresenter.
 */
package com.draralio.sdk.uibase.mvp;

public interface BaseView<T extends BasePresenter> {
    /**
     * 设置presenter
     * @param presenter
     */
    void setPresenter(T presenter);
}
