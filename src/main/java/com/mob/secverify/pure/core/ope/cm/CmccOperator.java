package com.mob.secverify.pure.core.ope.cm;

import com.mob.secverify.pure.core.ope.SdkOperator;

import java.util.HashMap;

public class CmccOperator extends SdkOperator {
    public CmccOperator(HashMap<String, Object> config) {
        super("CMCC", config);
    }
}
