package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;

/**
 * One captured image: JPEG bytes (bf), face rect l,t,r,b (fr) and its dimension label (p).
 */
public class ImageResult implements Serializable {
    private String p;
    private byte[] bf;
    private int[] fr;

    public ImageResult(String p, byte[] bf, int[] fr) {
        this.p = p;
        this.bf = bf;
        this.fr = fr;
    }

    public String getP() { return p; }
    public byte[] getBf() { return bf; }
    public int[] getFr() { return fr; }
}
