package com.draralio.sdk.ui;

/**
 * Build constants of the ui module; DEBUG is the default of YLUIConfig's log switch.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
