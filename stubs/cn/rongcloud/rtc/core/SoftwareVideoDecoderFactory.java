// Stand-in for the WebRTC media engine (absent): software decoders.
package cn.rongcloud.rtc.core;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
