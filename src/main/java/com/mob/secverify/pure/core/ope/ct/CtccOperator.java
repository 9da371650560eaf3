package com.mob.secverify.pure.core.ope.ct;

import com.mob.secverify.pure.core.ope.SdkOperator;

import java.util.HashMap;

public class CtccOperator extends SdkOperator {
    public CtccOperator(HashMap<String, Object> config) {
        super("CTCC", config);
    }
}
