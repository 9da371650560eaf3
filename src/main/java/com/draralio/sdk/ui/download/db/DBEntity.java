package com.draralio.sdk.ui.download.db;

/**
 * One row of the downad table: a downloaded apk, its app, the download trackers as JSON (urlData)
 * and its state. count is how often the service has checked whether the app runs.
 */
public class DBEntity {
    public int count;
    private String url;
    private String urlData;
    private String apkPath;
    private String appName;
    private String packageName;
    private int state;
    private long installTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlData() {
        return urlData;
    }

    public void setUrlData(String urlData) {
        this.urlData = urlData;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }
}
