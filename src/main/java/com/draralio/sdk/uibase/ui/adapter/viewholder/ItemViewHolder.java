/*
 * Abstract per-type binder: a subclass creates a RecyclerView holder of type VH and binds an item
 * of type T into it. ViewHolderPool files each subclass under its first type argument T.
 */
package com.draralio.sdk.uibase.ui.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;

/**
 * 每项ViewHolder基类
 *
 */

public abstract class ItemViewHolder<T, VH extends RecyclerView.ViewHolder> {

    public Object extra;
    public MultiAdapter adapter;
    /**
     * Starts as an empty string, not null, until setPage replaces it.
     */
    protected String mPage = "";

    public void setPage(String page) {
        mPage = page;
    }

    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position, T item);

}
