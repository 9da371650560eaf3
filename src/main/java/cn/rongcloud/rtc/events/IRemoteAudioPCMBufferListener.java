package cn.rongcloud.rtc.events;

public interface IRemoteAudioPCMBufferListener {
}
