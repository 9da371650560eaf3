package com.draralio.sdk.report;

/**
 * An ad shown or clicked, reported as AD_SHOW or AD_CLICK.
 */
public class AdReportBody extends ReportBody {
    private String ad_source;
    private int buffer;
    private String ad_id;
    private String req_id;
    private String ad_type;
    private int pos;

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
