package com.mob.secverify.pure.util;

public class OperatorInfo {
    private static final OperatorInfo instance = new OperatorInfo();
    private String operator;

    public static OperatorInfo getInstance() {
        return instance;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
