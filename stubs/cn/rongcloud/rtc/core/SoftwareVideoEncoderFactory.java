// Stand-in for the WebRTC media engine (absent): software encoders.
package cn.rongcloud.rtc.core;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
