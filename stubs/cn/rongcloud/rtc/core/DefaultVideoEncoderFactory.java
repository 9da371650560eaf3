// Stand-in for the WebRTC media engine (absent): hardware-first encoders.
package cn.rongcloud.rtc.core;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context context, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
