package com.alibaba.security.rp.utils;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;

public class SecurityGuardHolder {
    public static SecurityGuardManager getManager(Context context) throws SecException {
        return SecurityGuardManager.getInstance(context);
    }
}
