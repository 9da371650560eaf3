package com.draralio.sdk.report;

import java.io.Serializable;

/**
 * Base of the report payloads; its fields, and those of subclasses, are sent as the report's params.
 */
public class ReportBody implements Serializable {
    private String prid;

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }
}
