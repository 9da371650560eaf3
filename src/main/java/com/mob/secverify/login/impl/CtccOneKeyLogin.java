package com.mob.secverify.login.impl;

import java.util.HashMap;

public class CtccOneKeyLogin extends OperatorOneKeyLogin {
    private static CtccOneKeyLogin instance;

    private CtccOneKeyLogin() {
        super("CTCC");
    }

    public static synchronized CtccOneKeyLogin getInstance() {
        if (instance == null) {
            instance = new CtccOneKeyLogin();
        }
        return instance;
    }

    public CtccOneKeyLogin parseConfig(HashMap config) {
        applyConfig(config);
        return this;
    }
}
