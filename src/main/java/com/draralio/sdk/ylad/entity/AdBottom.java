package com.draralio.sdk.ylad.entity;

/**
 * One fallback source of the ylad engine: the network's ad kind (alli) and its slot id (psid).
 */
public class AdBottom {
    private int alli;
    private String psid;

    public int getAlli() {
        return alli;
    }

    public String getPsid() {
        return psid;
    }
}
