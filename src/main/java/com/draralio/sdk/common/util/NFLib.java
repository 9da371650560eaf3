/*
 * Initializes the mdid library if its class loads. Any Throwable, including a missing class, is
 * ignored.
 */
package com.draralio.sdk.common.util;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

/**
 * Des：初始化移动联盟 mdid 库
 */
public class NFLib {
    public static void initLib(Context context) {
        try {
            Class.forName("com.bun.miitmdid.core.JLibrary");
            JLibrary.InitEntry(context);
        } catch (Throwable ex) {
        }
    }

}
