package com.mob.secverify.core;

/**
 * Turns the upload of action logs on or off.
 */
public class LogSwitch {
    public static boolean enabled = true;
}
