package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * Base of the API's responses: code "200" means success; logid identifies the request on the server.
 */
public class BaseEntity implements Serializable {
    private String code;
    private String msg;
    private String logid;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public boolean isOk() {
        return "200".equals(code);
    }
}
