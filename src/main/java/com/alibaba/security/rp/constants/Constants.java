package com.alibaba.security.rp.constants;

public class Constants {
    /** Folder of the 1:1 face model when neither the caller nor the app's files dir has one. */
    public static final String DEFAULT_MODEL_PATH = "/sdcard/tbrpsdk/";
    /** Key suffix of the i-th action (index 0 is the stare step). */
    public static final String[] ACTION_SUFFIXES = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
}
