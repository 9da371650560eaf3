package com.mob.secverify.pure.entity;

import org.json.JSONObject;

public class PreVerifyResult {
    private final String operator;
    private final String securityPhone;

    public PreVerifyResult(String operator, String securityPhone) {
        this.operator = operator;
        this.securityPhone = securityPhone;
    }

    public String toJson() {
        try {
            return new JSONObject().put("operator", operator).put("securityPhone", securityPhone).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
