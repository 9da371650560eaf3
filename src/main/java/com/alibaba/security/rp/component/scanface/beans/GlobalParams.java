/*
 * Mutable holder of liveness-session settings, filled field by field; RPVerifyManager sets the
 * token, model path, client info, acceleration flag and liveness config.
 */
package com.alibaba.security.rp.component.scanface.beans;

public class GlobalParams {
    public String verifyToken;
    public String livenessConfig;
    public boolean localAccelerateOpen;
    public String localModelPath;
    public boolean bSmallImageMode;
    public boolean needActionImage;
    public int poseDetectInterval;
    public String userName;
    public int showTip;
    public int type;
    public String clientInfo;
    public int maxRetry;
}
