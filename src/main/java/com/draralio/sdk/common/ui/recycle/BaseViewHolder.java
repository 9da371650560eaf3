package com.draralio.sdk.common.ui.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * A row inflated from its layout; initView finds the row's views as soon as it is made.
 */
public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {
    protected final Context context;

    public BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        this.context = context;
        initView();
    }

    protected abstract void initView();

    public abstract void onBindViewHolder(D item, List<D> dataList);
}
