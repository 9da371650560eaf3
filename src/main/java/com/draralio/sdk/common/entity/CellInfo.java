package com.draralio.sdk.common.entity;

import java.io.Serializable;

/**
 * One cell tower: country and network code, area and cell id, and signal strength (dBm).
 */
public class CellInfo implements Serializable {
    private int mcc;
    private int mnc;
    private int lac;
    private int cid;
    private int bsss;

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getBsss() {
        return bsss;
    }

    public void setBsss(int bsss) {
        this.bsss = bsss;
    }
}
