package com.draralio.sdk.net.listinfo;

/**
 * What a data model hands its presenter beside a page: a value of its own, a status and an error code.
 */
public class ExtraInfo<T> {
    private T extraData;
    private int status;
    private String errorCode;

    public T getExtraData() {
        return extraData;
    }

    public void setExtraData(T extraData) {
        this.extraData = extraData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
