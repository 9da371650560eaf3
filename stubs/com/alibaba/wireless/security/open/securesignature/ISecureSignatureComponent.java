package com.alibaba.wireless.security.open.securesignature;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;

/**
 * Stand-in for the device security component's request signer (closed SDK).
 */
public interface ISecureSignatureComponent {
    String signRequest(SecurityGuardParamContext param, String authCode) throws SecException;
}
