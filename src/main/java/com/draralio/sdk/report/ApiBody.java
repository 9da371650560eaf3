package com.draralio.sdk.report;

/**
 * The outcome of one API call, reported as API_STATE.
 */
public class ApiBody extends ReportBody {
    private String api;
    private String httpcode;
    private String status;
    private String respcode;
    private String timestamp;
    private String logid;

    public void setApi(String api) {
        this.api = api;
    }

    public void setHttpcode(String httpcode) {
        this.httpcode = httpcode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRespcode(String respcode) {
        this.respcode = respcode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }
}
