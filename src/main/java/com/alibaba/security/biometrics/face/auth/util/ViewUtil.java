/*
 * Finds a child view by id and casts it to the caller's type, logging and returning null if the
 * lookup throws.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.view.View;

import com.alibaba.security.biometrics.util.LogUtil;

public class ViewUtil {
    /**
     * 根据resId获得view
     */
    @SuppressWarnings("unchecked")
    public static <T> T findView(View parent, int resId, Class<T> clazz) {
        T view = null;

        try {
            // The cast to T is unchecked, so a wrong type surfaces at the caller's assignment, not
            // here.
            view = (T) parent.findViewById(resId);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        return view;
    }
}
