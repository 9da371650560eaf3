package com.mob.secverify.pure.core.ope.cu;

import com.mob.secverify.pure.core.ope.SdkOperator;

import java.util.HashMap;

public class CuccOperator extends SdkOperator {
    public CuccOperator(HashMap<String, Object> config) {
        super("CUCC", config);
    }
}
