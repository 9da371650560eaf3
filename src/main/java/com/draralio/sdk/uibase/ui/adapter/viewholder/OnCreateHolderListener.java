package com.draralio.sdk.uibase.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * ViewHolder创建监听
 *
 */

public interface OnCreateHolderListener {

    /**
     * itemView类型
     *
     * @param viewType ViewType
     * @return ItemView的类型
     */
    int getType(int viewType);

    /**
     * 创建ViewHolder
     *
     * @param parent    父级itemView
     * @param viewType  ViewType
     * @return ViewHolder
     */
    RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

    /**
     * 绑定
     *
     * @param position  位置
     * @param holder    ViewHolder
     * @param item      item
     */
    boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object item);

}
