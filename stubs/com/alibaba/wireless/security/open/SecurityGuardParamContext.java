package com.alibaba.wireless.security.open;

import java.util.Map;

/**
 * Stand-in for the device security component's signing request (closed SDK): the app key and
 * the text to sign under "INPUT".
 */
public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
