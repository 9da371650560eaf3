package com.alibaba.wireless.security.open.securitybody;

import com.alibaba.wireless.security.open.SecException;

import java.util.Map;

/**
 * Stand-in for the device security component's risk-token part (closed SDK).
 */
public interface ISecurityBodyComponent {
    String getSecurityBodyDataEx(String time, String appKey, String authCode, Map extra, int flag, int env) throws SecException;
}
