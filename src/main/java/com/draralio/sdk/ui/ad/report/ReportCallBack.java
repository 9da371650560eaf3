/*
 * Notified by AdReport.reportUrls when an event's tracking requests finish or time out.
 */
package com.draralio.sdk.ui.ad.report;

public interface ReportCallBack {
    void onComplete();
}
