package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * Base of the comment API's responses, which carry a numeric retcode (200 is success).
 */
public class BaseEntityOld implements Serializable {
    private int retcode;
    private String msg;

    public int getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isOk() {
        return retcode == 200;
    }
}
