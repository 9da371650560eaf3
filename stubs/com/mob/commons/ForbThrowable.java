// Stand-in for the platform SDK's (MobSDK) error for an app that the platform has forbidden.
package com.mob.commons;

public class ForbThrowable extends Throwable {
    public ForbThrowable() {
        super("This app is forbidden by the platform");
    }
}
