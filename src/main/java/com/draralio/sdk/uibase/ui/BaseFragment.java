/*
 * Fragment base with a back-press hook that returns false by default.
 */
package com.draralio.sdk.uibase.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public boolean onBackPress() {
        return false;
    }
}
