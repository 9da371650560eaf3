/*
 * Commits one fragment change per chain through a single shared FragmentOperate. with() starts a
 * transaction from the given FragmentManager and stores it on the shared instance.
 * bottomAnimation() can then be called, and one of show, hide, add or replace commits with
 * commitAllowingStateLoss and clears the stored transaction. Every committing call needs a fresh
 * with() first. Because with() always returns the same instance, a second with() made before the
 * first chain commits replaces the pending transaction.
 */
package com.draralio.sdk.common.util;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.draralio.sdk.common.R;

public class YLUIUtil {

    public static class FragmentOperate{

        private FragmentTransaction transaction;
        /**
         * The one instance that every with() call returns and reconfigures.
         */
        private static FragmentOperate operate;

        static {
            operate = new FragmentOperate();
        }

        public static FragmentOperate with(FragmentManager fragmentManager){
            operate.transaction = fragmentManager.beginTransaction();
            return operate;
        }

        public void show(Fragment fragment){
            // commitAllowingStateLoss lets the commit go ahead even after the host's state has
            // been saved, at the cost of the change possibly being lost on restore.
            operate.transaction.show(fragment).commitAllowingStateLoss();
            transaction = null;
        }

        public void hide(Fragment fragment){
            operate.transaction.hide(fragment).commitAllowingStateLoss();
            transaction = null;
        }

        /**
         * Only valid between with() and the committing call, because the committing calls null the
         * transaction.
         */
        public FragmentOperate bottomAnimation(){
            transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
            return this;
        }

        public void add(@IdRes int layout, @NonNull Fragment fragment){
            transaction.add(layout, fragment).commitAllowingStateLoss();
            transaction = null;
        }

        public void replace(@IdRes int layout, @NonNull Fragment fragment){
            transaction.replace(layout, fragment).commitAllowingStateLoss();
            transaction = null;
        }

    }

}
