package com.draralio.sdk.ylad.constant;

/**
 * Constants of the ylad engine. AdName is the slot kind that a request passes through to the
 * network; the KS requests do not read it.
 */
public class YLAdConstants {

    public enum AdName {
    }
}
