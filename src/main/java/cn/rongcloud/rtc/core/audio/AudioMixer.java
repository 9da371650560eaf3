/*
 * Plays a decoded media file, or PCM the caller writes, into the outgoing local audio, and can
 * also play the file on the device. startMix builds a decoder whose onPcm callbacks push PCM into
 * an AudioBufferStream, which converts it to the configured capture rate, channel count and 16-bit
 * format. On each captured buffer, onAudioBuffer pulls a matching amount from that stream and
 * mixes it in or replaces the buffer with it. A single state field gates both paths: START mixes,
 * PAUSE keeps decoding but skips mixing, and STOP ignores both. stop tears down the decoder,
 * stream and track, and it also runs when decoding ends.
 */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RongRTCAudioMixer;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.custom.MediaAudioDecoder;
import cn.rongcloud.rtc.custom.OnPcmAvailableListener;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.utils.AudioBufferStream;
import cn.rongcloud.rtc.utils.AudioUtil;

import java.nio.ByteBuffer;

public class AudioMixer extends RongRTCAudioMixer implements OnAudioBufferAvailableListener, OnPcmAvailableListener {
    private static final int STATE_START = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_STOP  = 2;

    private static final int MIN_VOL = 0;
    private static final int MAX_VOL = 100;

    private static final String TAG = "RongRTCAudioMixer";

    /**
     * One shared instance, so every caller of getInstance works on the same mixing state.
     */
    private static final AudioMixer sInstance = new AudioMixer();
    private AudioMixingStateChangeListener audioMixingStateChangeListener;

    private MediaAudioDecoder mAudioDecoder;
    private AudioBufferStream mAudioBufferStream;
    private AudioTrack mAudioTrack;
    private Mode mode;

    /**
     * startMix and write move this to START, stop returns it to STOP, and pause and resume only
     * switch between START and PAUSE.
     */
    private int mState = STATE_STOP;
    private int mixingVolume = MAX_VOL;   //音乐混音音量 默认100
    private int playbackVolume = MAX_VOL; //音乐播放音量 默认100

    private long totalDurationUs = 0L;
    private float currentPosition = 0.0f;
    private boolean playback = false;

    public static AudioMixer getInstance() {
        return sInstance;
    }

    @Override
    public boolean startMix(String path, Mode mode, boolean playback, int loopCount) {
        // Starting a new mix first tears down any running one, which fires onMixEnd for it.
        if(mState != STATE_STOP) {
            stop();
        }

        this.mode = mode;
        this.playback = playback;
        MediaAudioDecoder decoder = new MediaAudioDecoder();
        Context context = CenterManager.getInstance().getContext();

        // Each step runs only if the one before it succeeded; a missing context, a failed decoder
        // init or a null AudioTrack leaves ret false with nothing registered.
        boolean ret = context != null;
        if(ret) ret = decoder.init(path, context);
        if(ret) mAudioTrack = AudioUtil.createAudioTrack(decoder.getMediaFormat(), 0);
        if(ret && mAudioTrack == null) {
            ret = false;
            // The decoder was initialised but will not be kept, so it is stopped here.
            decoder.stop();
        }

        if(ret) {
            // Maps 0..100 linearly onto the AudioTrack gain span; for example, 50 with a span of
            // 1.0 gives 0.5.
            float volume = playbackVolume / 100.f * (AudioTrack.getMaxVolume() - AudioTrack.getMinVolume());
            mAudioTrack.setStereoVolume(volume, volume);

            currentPosition = 0;
            totalDurationUs = decoder.getDurationUs();
            // Converts from the file's rate, channels and sample format to the capture config: its
            // sample rate, 2 channels if stereo else 1, and 16-bit PCM.
            mAudioBufferStream = new AudioBufferStream(decoder.getSampleRate(), decoder.getChannelCount(),
                    decoder.getAudioFormat(), CenterManager.getInstance().getCenterConfig().getAudioSampleRate(),
                    CenterManager.getInstance().getCenterConfig().isStereo() ? 2 : 1, AudioFormat.ENCODING_PCM_16BIT);

            decoder.setPcmAvailableListener(this);
            decoder.setRepeatCount(loopCount);
            decoder.start();

            mAudioDecoder = decoder;
            // The listener is registered only after the stream and decoder are ready, and the
            // state becomes START last, so captured buffers are not mixed before that.
            RongRTCLocalSourceManager.getInstance().registerAudioBufferListener(this);
            mState = STATE_START;

        }
        return ret;
    }

    /**
     * 将字节数据写入混音队列以进行混音
     *
     * @param data       音频数据是按顺序 LRLRLR
     * @param sampleRate 采样率
     * @param channel    声道
     * @param format     格式
     * @param mode       混音模式
     */

    @Override
    public void write(byte[] data, int sampleRate, int channel, int format, int vol, Mode mode) {
        // The volume is clamped, so 150 becomes 100 and -5 becomes 0; the mode applies to later
        // onAudioBuffer calls.
        mixingVolume = Math.max(MIN_VOL, Math.min(MAX_VOL, vol));
        this.mode = mode;
        // The stream and track are created only on the first write, from that call's format; later
        // calls with a different rate, channel count or format still feed the same stream.
        if(mAudioBufferStream == null) {
            mAudioBufferStream = new AudioBufferStream(sampleRate, channel, format,
                    CenterManager.getInstance().getCenterConfig().getAudioSampleRate(),
                    CenterManager.getInstance().getCenterConfig().isStereo() ? 2 : 1, AudioFormat.ENCODING_PCM_16BIT);
            RongRTCLocalSourceManager.getInstance().registerAudioBufferListener(this);
            mState = STATE_START;
            mAudioTrack = AudioUtil.createAudioTrack(sampleRate, channel, format, 0);
        }

        mAudioBufferStream.write(data);
    }

    @Override
    public void setAudioMixingStateChangeListener(AudioMixingStateChangeListener listener) {
        audioMixingStateChangeListener = listener;
    }

    @Override
    public synchronized void onAudioBuffer(ByteBuffer byteBuffer, int size, int sampleRate, int channel, int bitWidth) {
        // Runs on the capture path and shares a lock with the stream release in stop, so the
        // stream is never released in the middle of a read.
        if(mState == STATE_START && mAudioBufferStream != null) {
            // 按 16 位采样计算需要读取的帧数
            byte[] data = mAudioBufferStream.read(size /(channel * 2));
            // The frame count fills this buffer exactly; for example, 1920 bytes of stereo gives
            // 480 frames. A null result leaves the captured audio untouched.
            if(data != null) {
                // The gain is applied in place on a log curve derived from the 0..100
                // mixingVolume, before the data reaches the captured buffer.
                AudioUtil.adjustVolumeAsShort(data, AudioUtil.linearToLog(mixingVolume));
                switch (mode) {
                    case MIX:
                        // MIX adds the music into the captured samples, while REPLACE discards the
                        // captured audio and writes only the music.
                        AudioUtil.mixAsShort(data, byteBuffer);
                        break;
                    case REPLACE:
                        byteBuffer.clear();
                        byteBuffer.put(data);
                        break;
                }
            }
        }
    }


    @Override
    public void onPcm(byte[] pcms, long presentationTimeUs) {
        // Decoded PCM still flows while paused, so the stream keeps filling; only STOP drops it.
        if(mState != STATE_STOP) {

            try {
                // Position is a fraction of the duration; for example, 30,000,000 us of a
                // 120,000,000 us file gives 0.25. An unknown duration of zero reports 0.
                currentPosition = totalDurationUs > 0 ? (float) ((double) presentationTimeUs / totalDurationUs) : 0;
            } catch (ArithmeticException e) {
                currentPosition = 0;
            }

            if(mAudioBufferStream != null) {
                mAudioBufferStream.write(pcms);
            }

            // Local playback takes the raw decoded PCM, not the converted stream.
            if(playback && mAudioTrack != null) {
                mAudioTrack.write(pcms, 0, pcms.length);
            }
        }
    }

    @Override
    public void onPcmEnd() {
        // When the decoder reports the end of its PCM, the whole mix is torn down and onMixEnd
        // fires.
        stop();
    }

    @Override
    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    @Override
    public void setMixingVolume(@IntRange(from = MIN_VOL, to = MAX_VOL) int vol) {
        this.mixingVolume = Math.max(Math.min(vol, MAX_VOL), MIN_VOL);
    }

    @Override
    public int getMixingVolume() {
        return mixingVolume;
    }

    @Override
    public void setPlaybackVolume(@IntRange(from = MIN_VOL, to = MAX_VOL) int vol) {
        playbackVolume = Math.max(Math.min(vol, MAX_VOL), MIN_VOL);
        if(mAudioTrack != null) {
            // Uses the same linear mapping as startMix and takes effect at once on a live track.
            float volume = playbackVolume / 100.f * (AudioTrack.getMaxVolume() - AudioTrack.getMinVolume());
            mAudioTrack.setStereoVolume(volume, volume);
        }
    }

    @Override
    public int getPlaybackVolume() {
        return playbackVolume;
    }


    @Override
    public int getDurationMillis() {
        // Converts microseconds to milliseconds, so 185,000,000 us gives 185000; the result is 0
        // when nothing is loaded.
        return (int) (totalDurationUs / 1000L);
    }

    @Override
    public int getDurationMillis(String path) {
        // Reads the length of any file without touching the current mix.
        return AudioUtil.durationOfMediaFile(path);
    }

    @Override
    public float getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void seekTo(@FloatRange(from = 0.f, to = 1.f) float progress) {
        // For example, progress 0.5 on a 120,000,000 us file seeks to 60,000,000 us.
        long target = (long) (totalDurationUs * progress);
        if(mAudioDecoder != null) {
            mAudioDecoder.seekTo(target);
            currentPosition = progress;
        }

        if(mAudioTrack != null) {
            // Pausing, flushing and then playing drops PCM already queued in the track, so local
            // playback also jumps to the new position.
            mAudioTrack.pause();
            mAudioTrack.flush();
            mAudioTrack.play();
        }
    }

    @Override
    public void stop() {
        if(mState != STATE_STOP) {
            // The state changes first so that onPcm and onAudioBuffer stop using the resources
            // released below.
            mState = STATE_STOP;
            RongRTCLocalSourceManager.getInstance().unregisterAudioBufferListener(this);
            if(mAudioDecoder != null) {
                mAudioDecoder.stop();
            }
            synchronized (this) {
                // Whenever the state was not STOP, the stream had been set before it, so it is
                // non-null here; the lock waits for any onAudioBuffer still running.
                mAudioBufferStream.release();
            }

            if(mAudioTrack != null) {
                mAudioTrack.pause();
                mAudioTrack.release();
            }

            if(audioMixingStateChangeListener != null) {
                audioMixingStateChangeListener.onMixEnd();
            }

            // Clearing these fields makes a later write create a fresh stream and track.
            mAudioDecoder = null;
            mAudioBufferStream = null;
            mAudioTrack = null;
            currentPosition = totalDurationUs =  0L;
        }
    }

    @Override
    public void resume() {
        if(mState == STATE_PAUSE) {
            mState = STATE_START;
        }
    }

    @Override
    public void pause() {
        if(mState == STATE_START) {
            mState = STATE_PAUSE;
        }
    }


    @Override
    public void setVolume(@IntRange(from = MIN_VOL, to = MAX_VOL) int vol) {
        // Applies one value to both the local playback level and the mixed-in level.
        setPlaybackVolume(vol);
        setMixingVolume(vol);
    }



}
