/*
 * Callback contract that receives a single integer audit result through onAuditStatus.
 */
package com.alibaba.security.rp.component.scanface;

public interface AuditResultCallback {
    void onAuditStatus(int auditResult);
}
