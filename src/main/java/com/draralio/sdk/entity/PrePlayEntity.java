package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * Pre-play answer: data holds the play list as encrypted JSON (see HttpProxy.preLoad).
 */
public class PrePlayEntity implements Serializable {
    private String retcode;
    private String logid;
    private String data;

    public String getRetcode() {
        return retcode;
    }

    public String getLogid() {
        return logid;
    }

    public String getData() {
        return data;
    }
}
