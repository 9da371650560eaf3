package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one liveness session, sent back in the result bundle under K_RESULT_DATA: result
 * code (r), retries (rt), end time (et), quality/global/local images, the actions done and the
 * recognize result when a 1:1 match ran.
 */
public class LivenessResult implements Serializable {
    private int r;
    private int rt;
    private long et;
    private String k;
    private ImageResult qi;
    private ImageResult gi;
    private ImageResult li;
    private List<ActionResult> as = new ArrayList<>();
    private int recognizeResult = -1;
    private float recognizeResultScore;
    private String edgeDetectResult;

    public int getR() { return r; }
    public void setR(int r) { this.r = r; }
    public void setRt(int rt) { this.rt = rt; }
    public void setEt(long et) { this.et = et; }
    public String getK() { return k; }
    public ImageResult getQi() { return qi; }
    public void setQi(ImageResult qi) { this.qi = qi; }
    public ImageResult getGi() { return gi; }
    public void setGi(ImageResult gi) { this.gi = gi; }
    public ImageResult getLi() { return li; }
    public void setLi(ImageResult li) { this.li = li; }
    public List<ActionResult> getAs() { return as; }
    public int getRecognizeResult() { return recognizeResult; }
    public float getRecognizeResultScore() { return recognizeResultScore; }
    public String getEdgeDetectResult() { return edgeDetectResult; }

    @Override
    public String toString() {
        return "LivenessResult{r=" + r + ", rt=" + rt + ", qi=" + (qi == null ? null : qi.getBf().length + " bytes")
                + ", gi=" + (gi == null ? null : gi.getBf().length + " bytes") + ", li=" + (li == null ? null : li.getBf().length + " bytes")
                + ", actions=" + as.size() + "}";
    }
}
