/*
 * Maps an item to an index that its IntRange annotation declares to be non-negative.
 */
package com.draralio.sdk.uibase.ui.adapter.util;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * 连接
 *
 */

public interface Linker<T> {

    @IntRange(from = 0)
    int index(@NonNull T t);

}
