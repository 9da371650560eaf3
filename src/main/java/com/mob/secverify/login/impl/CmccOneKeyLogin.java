package com.mob.secverify.login.impl;

import java.util.HashMap;

public class CmccOneKeyLogin extends OperatorOneKeyLogin {
    private static CmccOneKeyLogin instance;

    private CmccOneKeyLogin() {
        super("CMCC");
    }

    public static synchronized CmccOneKeyLogin getInstance() {
        if (instance == null) {
            instance = new CmccOneKeyLogin();
        }
        return instance;
    }

    public CmccOneKeyLogin parseConfig(HashMap config) {
        applyConfig(config);
        return this;
    }
}
