package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One asked action: its type code (at), result (r), end time (et) and the images taken for it (is).
 */
public class ActionResult implements Serializable {
    private int at;
    private int r;
    private long et;
    private List<ImageResult> is = new ArrayList<>();

    public ActionResult(int at) {
        this.at = at;
    }

    public int getAt() { return at; }
    public List<ImageResult> getIs() { return is; }
    public void setR(int r) { this.r = r; }
    public void setEt(long et) { this.et = et; }
}
