package com.draralio.sdk.ylad.entity;

/**
 * An ad of the ylad engine; alli names the network that serves it.
 */
public class YLAdEntity {
    private int alli;

    public int getAlli() {
        return alli;
    }
}
