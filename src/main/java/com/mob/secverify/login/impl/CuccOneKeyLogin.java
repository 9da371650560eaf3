package com.mob.secverify.login.impl;

import java.util.HashMap;

public class CuccOneKeyLogin extends OperatorOneKeyLogin {
    private static CuccOneKeyLogin instance;

    private CuccOneKeyLogin() {
        super("CUCC");
    }

    public static synchronized CuccOneKeyLogin getInstance() {
        if (instance == null) {
            instance = new CuccOneKeyLogin();
        }
        return instance;
    }

    public CuccOneKeyLogin parseConfig(HashMap config) {
        applyConfig(config);
        return this;
    }
}
