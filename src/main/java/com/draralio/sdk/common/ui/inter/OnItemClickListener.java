/*
 * A click callback that receives the clicked view, its position and the item's data.
 */
package com.draralio.sdk.common.ui.inter;

import android.view.View;

public abstract class OnItemClickListener<D> {
    public abstract void onClick(View view, int position, D data);
}
