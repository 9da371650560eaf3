// Stand-in for the WebRTC media engine (absent): a data channel (never opened by the stand-in).
package cn.rongcloud.rtc.core;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
