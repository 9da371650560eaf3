// Stand-in for the WebRTC media engine (absent): makes peer connections, streams, sources and
// tracks. The audio device module's microphone runs while a connection sends an audio track.
package cn.rongcloud.rtc.core;

import android.content.Context;
import android.media.AudioFormat;

import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.CustomAudioDeviceModule;
import cn.rongcloud.rtc.events.IRemoteAudioPCMBufferListener;
import cn.rongcloud.rtc.events.RTCAudioFrame;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnectionFactory {
    private final AudioDeviceModule audioDeviceModule;
    final List<PeerConnection> connections = new CopyOnWriteArrayList<>();
    private boolean disposed;

    private PeerConnectionFactory(AudioDeviceModule audioDeviceModule) {
        this.audioDeviceModule = audioDeviceModule;
    }

    public static class Options {
        public boolean disableNetworkMonitor;
        public boolean disableEncryption;
    }

    /** The engine's start-up options; the stand-in has no field trials or tracer to set up. */
    public static class InitializationOptions {
        private InitializationOptions() {
        }

        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public Builder setFieldTrials(String fieldTrials) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static void initialize(InitializationOptions options) {
    }

    public static void initializeFieldTrials(String trials) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AudioDeviceModule audioDeviceModule;

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule module) {
            this.audioDeviceModule = module;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(audioDeviceModule);
        }
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        PeerConnection connection = new PeerConnection(this, observer);
        connections.add(connection);
        return connection;
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    /** Starts or stops the microphone as the connections start or stop sending audio. */
    void updateRecording() {
        if (!(audioDeviceModule instanceof CustomAudioDeviceModule)) {
            return;
        }
        final CustomAudioDeviceModule module = (CustomAudioDeviceModule) audioDeviceModule;
        boolean sending = false;
        for (PeerConnection connection : connections) {
            sending |= !connection.localAudioTracks().isEmpty();
        }
        if (sending && !disposed) {
            module.getRecord().start(module.getSampleRate(), module.getInputChannels(), new RongAudioRecord.PcmSink() {
                @Override
                public void onPcm(ByteBuffer pcm) {
                    int peak = 0;
                    ByteBuffer samples = pcm.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                    while (samples.remaining() >= 2) {
                        peak = Math.max(peak, Math.abs((int) samples.getShort()));
                    }
                    for (PeerConnection connection : connections) {
                        for (AudioTrack track : connection.localAudioTracks()) {
                            if (track.enabled() && !module.isMicrophoneMute()) {
                                track.level = peak;
                                track.count(pcm.capacity() / 8);
                            }
                        }
                    }
                }
            });
        } else {
            module.getRecord().stop();
        }
    }

    /** Received audio on its way to the speaker, through the app's remote PCM hook. */
    void play(int bytes) {
        if (audioDeviceModule instanceof CustomAudioDeviceModule) {
            CustomAudioDeviceModule module = (CustomAudioDeviceModule) audioDeviceModule;
            IRemoteAudioPCMBufferListener hook = RongRTCCapture.getInstance().getRemoteAudioPCMBufferListener();
            if (hook != null) {
                RTCAudioFrame frame = new RTCAudioFrame();
                frame.setBytes(new byte[bytes]);
                frame.setLength(bytes);
                frame.setChannels(1);
                frame.setSampleRate(module.getSampleRate());
                frame.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
                hook.onRemoteBuffer(frame);
            }
            module.getTrack().setMuted(module.isSpeakerMute());
            module.getTrack().play(bytes);
        }
    }

    public void dispose() {
        disposed = true;
        for (PeerConnection connection : connections) {
            connection.dispose();
        }
        updateRecording();
    }
}
