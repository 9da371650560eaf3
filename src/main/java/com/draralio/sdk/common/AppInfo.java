/*
 * Holds one process-wide app type and a Request of three URL strings. instance() creates the
 * object lazily with double-checked locking. init stores both values only on its first call, and
 * the setters can still replace either value afterwards.
 */
package com.draralio.sdk.common;

public class AppInfo {
    /**
     * volatile lets the unlocked first check in instance() see a fully constructed object.
     */
    private static volatile AppInfo _instance;
    private boolean mInited;
    private String mType;
    private Request mRequest;

    private AppInfo() {
    }

    public static AppInfo instance() {
        if (_instance == null) {
            synchronized (AppInfo.class) {
                if (_instance == null) {
                    _instance = new AppInfo();
                }
            }
        }
        return _instance;
    }

    public void init(String type, Request request) {
        // The first init wins: init("a", r1) then init("b", r2) leaves type "a" and request r1.
        if (mInited) {
            return;
        }
        mInited = true;
        this.mType = type;
        this.mRequest = request;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public Request getRequest() {
        return mRequest;
    }

    public void setRequest(Request mRequest) {
        this.mRequest = mRequest;
    }

    /**
     * A plain holder of three URL strings, each null until its setter runs.
     */
    public static class Request {
        private String normalUrl;

        private String impUrl;

        private String checkUrl;

        public String getNormalUrl() {
            return normalUrl;
        }

        public void setNormalUrl(String normalUrl) {
            this.normalUrl = normalUrl;
        }

        public String getImpUrl() {
            return impUrl;
        }

        public void setImpUrl(String impUrl) {
            this.impUrl = impUrl;
        }

        public String getCheckUrl() {
            return checkUrl;
        }

        public void setCheckUrl(String checkUrl) {
            this.checkUrl = checkUrl;
        }
    }
}
