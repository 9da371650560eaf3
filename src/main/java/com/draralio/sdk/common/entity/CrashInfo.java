package com.draralio.sdk.common.entity;

/**
 * One recorded crash or ANR ("crash" or "anr" in type), as stored in the crash folder.
 */
public class CrashInfo {
    private long ts;
    private String exception;
    private String type;
    private String stack;

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}
