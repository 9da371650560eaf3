// Stand-in for the WebRTC media engine (absent): receives the reports of PeerConnection.getStats.
package cn.rongcloud.rtc.core;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
