/*
 * Reports whether the context holds a permission. It returns false for a null context or any
 * failure.
 */
package com.draralio.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionUtil {


    /**
     * 1、在Android 6.0之前，使用 {@link PackageManager#checkPermission(String, String)} 来检验权限
     * 2、在Android 6.0以后，则使用 {@link android.content.Context#checkSelfPermission(String)} 来检验权限
     */
    public static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        // From API 23 the check calls Context.checkSelfPermission through reflection. A Throwable
        // from lookup or invoke leaves the result false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> sContextClass = Class.forName("android.content.Context");
                Method checkSelfPermission = sContextClass.getMethod("checkSelfPermission", String.class);
                int ret = (int) checkSelfPermission.invoke(context, permission);
                if (ret == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Throwable e) {
            }
        } else {
            // Before API 23, permissions are granted at install, so the package manager check for
            // this package is enough.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }
}
