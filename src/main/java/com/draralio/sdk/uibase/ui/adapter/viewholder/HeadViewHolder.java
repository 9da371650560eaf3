/*
 * ViewHolder subclass that adds a page string with accessors and a static factory that only calls
 * the two-argument constructor.
 */
package com.draralio.sdk.uibase.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;

/**
 * 头部ViewHolder
 *
 */

public class HeadViewHolder extends ViewHolder {
    /**
     * Public as well as settable; it stays null until setPage runs.
     */
    public String page;

    public void setPage(String page){
        this.page = page;
    }

    public String getPage(){
        return page;
    }
    public HeadViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static HeadViewHolder createViewHolder(Context context, View itemView) {
        HeadViewHolder holder = new HeadViewHolder(context, itemView);
        return holder;
    }

}
