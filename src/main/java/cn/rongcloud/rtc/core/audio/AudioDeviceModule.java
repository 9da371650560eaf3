/*
 * Exposes an audio device as a long native handle, with release and separate speaker and
 * microphone muting.
 */
package cn.rongcloud.rtc.core.audio;

public interface AudioDeviceModule {

     long getNativeAudioDeviceModulePointer();

     void release();

     void setSpeakerMute(boolean mute);

     void setMicrophoneMute(boolean mute);


}
