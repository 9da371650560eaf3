package com.mob.guard;

import android.util.Log;

public class GuardLogger {
    private static final GuardLogger instance = new GuardLogger();

    public static GuardLogger getInstance() {
        return instance;
    }

    public void d(String msg) {
        Log.d("MobGuard", msg);
    }

    public void d(Throwable t) {
        Log.d("MobGuard", "", t);
    }
}
