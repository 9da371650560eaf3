// Stand-in for the WebRTC media engine (absent): codec factory type.
package cn.rongcloud.rtc.core;

public interface VideoDecoderFactory {
}
