/*
 * Keeps a static Context that init(Application) sets for global access; get() returns null until
 * init runs.
 */
package com.draralio.sdk.common;

import android.app.Application;
import android.content.Context;

public class BaseApp extends Application {

    public static Context mContext;

    public static Context get() {
        return mContext;
    }

    public static void init(Application context) {
        mContext = context;
    }
}
