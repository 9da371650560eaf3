package com.draralio.sdk.common.ui.recycle;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 根据需求可创建对应类型的 ViewHolder
 *
 * @param <D> 创建ViewHolder所需要的数据
 */
public interface IViewHolderCreator<D> {

    /**
     * 创建 ViewHolder
     *
     * @param context  Context
     * @param parent   父View
     * @param viewType ItemView 的类型
     * @return BaseViewHolder
     */
    BaseViewHolder<D> createViewHolder(Context context, ViewGroup parent, int viewType);
}
