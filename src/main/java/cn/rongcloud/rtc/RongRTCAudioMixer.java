package cn.rongcloud.rtc;

/**
 * Mixes a music file or app PCM into the microphone, or replaces the microphone with it.
 */
public abstract class RongRTCAudioMixer {
    public enum Mode {
        MIX, REPLACE
    }

    public interface AudioMixingStateChangeListener {
        void onMixEnd();
    }

    public abstract boolean startMix(String path, Mode mode, boolean playback, int loopCount);

    public abstract void write(byte[] data, int sampleRate, int channel, int format, int volume, Mode mode);

    public abstract void setAudioMixingStateChangeListener(AudioMixingStateChangeListener listener);

    public abstract void setPlayback(boolean playback);

    public abstract void setMixingVolume(int volume);

    public abstract int getMixingVolume();

    public abstract void setPlaybackVolume(int volume);

    public abstract int getPlaybackVolume();

    public abstract int getDurationMillis();

    public abstract int getDurationMillis(String path);

    public abstract float getCurrentPosition();

    public abstract void seekTo(float progress);

    public abstract void stop();

    public abstract void resume();

    public abstract void pause();

    public abstract void setVolume(int volume);
}
