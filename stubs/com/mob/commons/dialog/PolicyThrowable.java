// Stand-in for the platform SDK's (MobSDK) error for a privacy policy the user has not granted.
package com.mob.commons.dialog;

public class PolicyThrowable extends Throwable {
    public PolicyThrowable() {
        super("The user has not granted the privacy policy");
    }
}
