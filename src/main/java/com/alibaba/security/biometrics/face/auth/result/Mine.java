package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;

/**
 * One failed attempt ("mine") and its type: 0 action error, 1 not continuous, 4 color error, -1 unknown.
 */
public class Mine implements Serializable {
    private int mt;

    public Mine(int mt) {
        this.mt = mt;
    }

    public int getMt() { return mt; }
}
