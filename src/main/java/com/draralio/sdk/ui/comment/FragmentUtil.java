/*
 * Null-tolerant helpers for support-library fragment transactions, all committed with
 * commitAllowingStateLoss so they run even after state is saved, at the cost of the change
 * possibly being lost on restore. add and replace tag each fragment with its class's simple name,
 * which is the tag remove and isShowing are meant to be called with.
 */
package com.draralio.sdk.ui.comment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.List;

public class FragmentUtil {

    /**
     * Returns true once removal is scheduled; the commit is asynchronous, so findFragmentByTag may
     * still return the fragment until it executes.
     */
    public static boolean remove(FragmentManager fragmentManager, String tag){
        boolean removed = false;
        if (fragmentManager != null && !TextUtils.isEmpty(tag)) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment).commitAllowingStateLoss();
                removed = true;
            }
        }

        return removed;
    }

    public static void add(int containerResId, FragmentManager fragmentManager, Fragment fragment){
        if (fragmentManager == null || fragment == null){
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(containerResId,fragment,fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public static void replace(int resid, FragmentManager fragmentManager, Fragment fragment){
        if( fragmentManager == null || fragment == null){
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(resid, fragment,fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Matches on the class simple name of each attached fragment, not on its tag or visibility.
     */
    public static boolean isShowing(FragmentManager fragmentManager, String tag){
        boolean isShowing = false;
        if (fragmentManager != null && !TextUtils.isEmpty(tag)) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                String t = fragment.getClass().getSimpleName();
                if (TextUtils.equals(t, tag)){
                    isShowing = true;
                    break;
                }
            }
        }

        return isShowing;
    }
}
