/*
 * Enumerates five widget states, each tagged with an integer from 0 to 4 in declaration order.
 */
package com.draralio.sdk.common.ui.widget.jelly;

public enum JellyState {
    NORMAL(0),
    SCROLL(1),
    REFRESH(2),
    LOAD_MORE(3),
    RESET(4);
    /**
     * Package-private, so only code in this package reads the number.
     */
    int value;

    JellyState(int value) {
        this.value = value;
    }
}
