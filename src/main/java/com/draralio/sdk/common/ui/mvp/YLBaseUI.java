package com.draralio.sdk.common.ui.mvp;

import android.view.LayoutInflater;
import android.view.View;

/**
 * onCreateContentView builds the layout; initView then receives that view.
 */
public interface YLBaseUI {

    /**
     * 创建布局View
     *
     * @param inflater LayoutInflater
     * @return View
     */
    View onCreateContentView(LayoutInflater inflater);

    /**
     * 初始化view
     *
     * @param contentView View
     */
    void initView(View contentView);
}
