package com.alibaba.security.biometrics.face.auth.util;

import android.content.Context;
import android.os.Binder;

/**
 * 权限相关的工具类
 */
public class PermissionUtil {
    /**
     * Check weather the caller has the permission we need
     *
     * @param context    The current context
     * @param permission The permission to check
     * @return The permission status
     */
    public static int checkCallerPermission(Context context,
                                            String permission) {
        if ((permission == null) || (context == null)) {
            throw new IllegalArgumentException(
                    "context or permission is null");
        }
        // Outside a binder transaction the calling pid and uid are this process's own, so the
        // check then applies to the app itself.
        return context.checkPermission(permission, Binder.getCallingPid(), Binder.getCallingUid());
    }
}
