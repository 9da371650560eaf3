// Stand-in for the WebRTC media engine (absent): a transceiver (type only; the stand-in reports none).
package cn.rongcloud.rtc.core;

public class RtpTransceiver {
}
