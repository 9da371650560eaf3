package com.mob.secverify;

public class OAuthPageEventCallback {
    public interface PageEventListener {
    }
}
