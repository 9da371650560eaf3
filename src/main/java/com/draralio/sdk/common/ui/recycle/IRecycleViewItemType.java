package com.draralio.sdk.common.ui.recycle;

/**
 * 设置 type
 * 设置Item中ViewHolder的type
 */
public interface IRecycleViewItemType {

    /**
     * 配合 {@link IViewHolderCreator}
     * <p>
     * 根据数据的 position 来区分数据的类型, 并设置对应的 ViewHolder
     *
     * @param dataPosition 数据的 position
     * @return ViewHolder 的类型
     */
    int getItemTypeForDataPosition(int dataPosition);
}
