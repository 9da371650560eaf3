package cn.rongcloud.rtc.events;

public interface IRemoteAudioPCMBufferListener {
    /** Sees each buffer of received audio before it plays; returns replacement bytes of the same length, or null. */
    byte[] onRemoteBuffer(RTCAudioFrame audioFrame);
}
