package com.draralio.sdk.ui.ad.ylad.report;

import java.util.List;

/**
 * Tracker urls of one report event and its state: 0 new, 1 started, 2 deferred, 3 sending, 4 done.
 */
public class ReportData {
    private List<String> urls;
    private int state;

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
