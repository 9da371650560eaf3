package cn.rongcloud.rtc.events;

public interface ILocalAudioPCMBufferListener {
    /** Sees each captured microphone buffer; returns replacement bytes of the same length, or null. */
    byte[] onLocalBuffer(RTCAudioFrame audioFrame);
}
