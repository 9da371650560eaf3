package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The failed attempts of a session.
 */
public class MineResult implements Serializable {
    private List<Mine> ms = new ArrayList<>();

    public List<Mine> getMs() { return ms; }
}
