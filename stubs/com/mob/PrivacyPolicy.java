// Stand-in for the platform SDK's (MobSDK) privacy policy as the server sends it.
package com.mob;

public class PrivacyPolicy {
    private final String title;
    private final String content;
    private final Object ppVersion;
    private final long timestamp;

    public PrivacyPolicy(String title, String content, Object ppVersion, long timestamp) {
        this.title = title;
        this.content = content;
        this.ppVersion = ppVersion;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Object getPpVersion() {
        return ppVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public interface OnPolicyListener {
        void onComplete(PrivacyPolicy policy);

        void onFailure(Throwable t);
    }
}
