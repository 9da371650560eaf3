package com.mob.secverify.datatype;

/**
 * What the operator's pre-verify gives: the masked number shown on the page and the access code.
 */
public class AccessCode {
    private final String operator;
    private final String securityPhone;
    private final String accessCode;

    public AccessCode(String operator, String securityPhone, String accessCode) {
        this.operator = operator;
        this.securityPhone = securityPhone;
        this.accessCode = accessCode;
    }

    public String getOperator() {
        return operator;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }
}
