// Stand-in for the WebRTC media engine (absent): lists cameras and makes capturers.
package cn.rongcloud.rtc.core;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
