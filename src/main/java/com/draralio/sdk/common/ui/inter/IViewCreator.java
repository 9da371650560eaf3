/*
 * A callback that builds a view for a given parent ViewGroup.
 */
package com.draralio.sdk.common.ui.inter;

import android.view.View;
import android.view.ViewGroup;

public interface IViewCreator {
    View createView(ViewGroup parent);
}
