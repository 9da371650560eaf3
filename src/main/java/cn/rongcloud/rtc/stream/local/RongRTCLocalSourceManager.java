/*
 * Runs the local media side of a call as one shared instance: it builds a single
 * PeerConnectionFactory with video codecs and a custom audio device module, then lazily creates
 * the local audio track, a camera video track, a smaller "tiny" video track fed from the same
 * camera capture, and custom video streams keyed by an output stream's tag. init must run first,
 * because it stores the config, copies it into DevicesUtils, builds the audio constraints and
 * creates the factory. createCaptures then picks a camera, builds the tracks and starts capture,
 * and the get*MediaStream methods wrap those tracks under ids built from the current user id.
 * Every recorded audio buffer passes through a callback that applies mute, volume, an optional
 * local PCM listener and then the registered listeners. release disposes sources and clears
 * tracks, while the factory survives until unInit.
 */
package cn.rongcloud.rtc.stream.local;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.Camera1Enumerator;
import cn.rongcloud.rtc.core.CameraEnumerator;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.DefaultVideoDecoderFactory;
import cn.rongcloud.rtc.core.DefaultVideoEncoderFactory;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.ManualVideoCapture;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.core.PeerConnectionFactory;
import cn.rongcloud.rtc.core.RongAudioRecord;
import cn.rongcloud.rtc.core.RongAudioTrack;
import cn.rongcloud.rtc.core.SenderVideoCapture;
import cn.rongcloud.rtc.core.SoftwareVideoDecoderFactory;
import cn.rongcloud.rtc.core.SoftwareVideoEncoderFactory;
import cn.rongcloud.rtc.core.SurfaceTextureHelper;
import cn.rongcloud.rtc.core.VideoDecoderFactory;
import cn.rongcloud.rtc.core.VideoEncoderFactory;
import cn.rongcloud.rtc.core.VideoSource;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.CustomAudioDeviceModule;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.events.RTCAudioFrame;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every local track and source as mutable fields shared by the lazy getters, so the order of
 * calls decides which objects exist: the factory must exist before any track, the camera capturer
 * before the main video track, and the main video track before the tiny one.
 */
public class RongRTCLocalSourceManager {
    protected AudioSource audioSource;
    /**
     * Camera capturer chosen by createCameraCapture; createCaptures, startCapture,
     * switchCameraInternal and the video track getters all do nothing or skip work while it is
     * null.
     */
    protected CameraVideoCapturer videoCapturer;
    /**
     * Created in getVideoTrack around the main video source's observer and handed to the camera
     * capturer, so camera frames reach the main source through it; getTinyVideoTrack also
     * registers the tiny source's observer on it.
     */
    protected ManualVideoCapture manualVideoCapture;
    protected VideoTrack videoTrack;
    protected AudioTrack audioTrack;
    protected RongCenterConfig rongRTCConfig;

    private VideoSource videoSource;

    private RongAudioRecord rongAudioRecord;

    /**
     * Set true only after the factory builder returns without throwing, and reset to false when
     * creation throws.
     */
    boolean isRTConnectionFactoryInited = false;
    /**
     * Mirrors rongRTCConfig.isTextureEnable() at factory creation; it is only logged, and
     * Camera1Enumerator reads the config flag directly.
     */
    boolean isCaptureToTextureAvailable = true;

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the instance is
     * unusable until init has supplied a context and config.
     */
    private static RongRTCLocalSourceManager instance = new RongRTCLocalSourceManager();


    private MediaStream mediaStream;
    private MediaStream tinyMediaStream;

    private SurfaceTextureHelper surfaceTextureHelper;
    private Context mContext;
    private PeerConnectionFactory factory;
    private MediaConstraints audioConstraints;
    private VideoTrack tinyVideoTrack;
    private VideoSource tinyVideoSource;
    private int numberOfCameras;
    private AudioDeviceModule audioDeviceModule;




    /**
     * Suffix that marks the low-resolution stream; it is appended to the tiny stream id and to the
     * tiny video track id.
     */
    public static final String TINY = "_tiny";
    /**
     * Target length in pixels of the tiny stream's short side, used by configTinyVideoResolution.
     */
    private static final int TINT_BASE_SIDE = 132;
    /**
     * Resolution strings such as "640X480" that getVideoResolution and getTinyVideoResolution
     * report; they stay empty until the matching track is created.
     */
    private String tinyVideoResloution = "";
    private String videoResloution = "";
    private String userID;
    /**
     * Reused between audio callbacks and reallocated only when the buffer size changes, so the
     * local PCM listener receives the same array object from call to call.
     */
    private byte[] localFrame;
    /**
     * Filled by getMediaStream and getTinyMediaStream and used as JSON keys in getResolutinInfo,
     * so that report uses empty keys until those streams exist.
     */
    private String videoStreamId = "";
    private String tinyVideoStreamId = "";

    /**
     * The three maps are keyed by RongRTCAVOutputStream.getTag(); getCustomVideoTrack and
     * getCustomMediaStream fill them, and releaseMediaStream or release empties them.
     */
    private HashMap<String, MediaStream> customStreams = new HashMap<>();
    private HashMap<String, VideoTrack> customVideoTracks = new HashMap<>();
    private HashMap<String, VideoSource> customVideoSources = new HashMap<>();

    /**
     * Listeners that receive every recorded buffer after mute, volume and local PCM processing;
     * reads and writes go through audioBufferListenerLock, because the audio callback walks this
     * list on the recording thread.
     */
    private List<OnAudioBufferAvailableListener> audioBufferListeners = new ArrayList<>();

    private final Object audioBufferListenerLock = new Object();

    /**
     * When true, the audio callback overwrites each recorded buffer with zeros and skips the local
     * PCM listener; release resets it to false.
     */
    private boolean isAudioMute = false;


    public static RongRTCLocalSourceManager getInstance(){
        return instance;
    }

    /**
     * The config has to be stored before initLocalSource, because updateRTCDevice and
     * createMediaConstraints both read rongRTCConfig; the factory is built last so that
     * DevicesUtils already holds the device settings.
     */
    public void init(Context context, RongCenterConfig config){
        this.mContext = context;
        this.rongRTCConfig = config;
        initLocalSource();
        createRongRTCConnectionFactory(context);
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives each buffer twice until it
     * is removed twice. Listeners must not register or unregister from inside onAudioBuffer, since
     * the list is iterated while the lock is held.
     */
    public void registerAudioBufferListener(OnAudioBufferAvailableListener listener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.add(listener);
        }
    }

    public void unregisterAudioBufferListener(OnAudioBufferAvailableListener listener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.remove(listener);
        }
    }

    private void clearAudioBufferListeners() {
        audioBufferListeners.clear();
    }

    /**
     * Copies the config into DevicesUtils and builds audioConstraints; getAudioTrack later passes
     * these constraints to createAudioSource.
     */
    private void initLocalSource(){
        updateRTCDevice();
        createMediaConstraints();
    }

    private static final boolean UDP_ENCRYPT_SUPPORT = true;

    private static final String TAG = RongRTCLocalSourceManager.class.getSimpleName();

    /**
     * The keys below are audio constraint names, each paired by createMediaConstraints with a
     * string value such as "true", "false" or a number.
     */
    private static final String AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT =
            "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT =
            "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT =
            "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT =
            "googNoiseSuppression";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL =
            "googNoiseSuppressionLevel";
    private static final String AUDIO_PRE_AMPLIFIER =
            "preAmplifier";
    private static final String AUDIO_PRE_AMPLIFIER_LEVEL =
            "fixedGainFactor";
    private static final String AUDIO_STEREO_SWAPPING =
            "googAudioMirroring";


    private static final String AUDIO_AGC_TX_AGC_TARGET_DBOV = "txAgcTargetDbov";
    private static final String AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN =
            "txAgcDigitaCompressionGain";
    private static final String AUDIO_AGC_TX_AGC_LIMITER = "txAgcLimiter";
    private static final String AUDIO_TYPING_DETECTION = "googTypingNoiseDetection";

    private static final String AUDIO_RESIDUAL_ECHO_DETECTOR = "residualEchoDetector";

    private static final String AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT = "googDAEchoCancellation";
    private static final String AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT = "googEchoCancellation2";
    private static final String AUDIO_EXPERIMENTAL_AGC = "googAutoGainControl2";
    private static final String AUDIO_EXPERIMENTAL_NS = "googNoiseSuppression2";
    private static final String AUDIO_JITTER_BUFFER_MAX_PACKETS =
            "jitterBufferMaxPackets";
    private static final String AUDIO_JITTER_BUFFER_FAST_ACCELERATE =
            "jitterBufferFastAccelerate";

    private static final String AUDIO_JITTER_BUFFER_MIN_DELAY_MS =
            "jitterBufferMinDelayMs";


    private static final String AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING =
            "jitterBufferEnableRtxHandling";



    /**
     * Does nothing when a factory already exists, so a new config only changes codec or audio
     * device choices after unInit has cleared the factory. Any exception is logged by message and
     * leaves the factory null with isRTConnectionFactoryInited false.
     */
    private void createRongRTCConnectionFactory(final Context context) {
        try {
            FinLog.v(TAG, "createRongRTCConnectionFactory");
            if (factory != null) {
                FinLog.v(TAG, "factory is not null!  " + factory);
            } else {
                FinLog.d(TAG, "rtcConfig - " + rongRTCConfig.toString());
                PeerConnectionFactory.Options options =
                        new PeerConnectionFactory.Options();
                options.disableNetworkMonitor = true;
                options.disableEncryption = true;
                // The global initialize step runs before the builder below, because
                // PeerConnectionFactory needs its field trials and tracer set up before a factory
                // is created.
                PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(context)
                                .setFieldTrials("WebRTC-ImprovedBitrateEstimate/Enabled/" +
                                        "WebRTC-FlexFEC-03-Advertised/Enabled/")
                                .setEnableInternalTracer(true)
                                .createInitializationOptions());

                final VideoEncoderFactory encoderFactory;
                final VideoDecoderFactory decoderFactory;
                EglBase.Context eglBaseContext;
                // With textures enabled the codec factories share the EGL context from
                // RongRTCVideoViewManager; otherwise a null context is passed.
                if (rongRTCConfig.isTextureEnable()) {
                    eglBaseContext = RongRTCVideoViewManager.getInstance().getBaseContext();
                } else {
                    eglBaseContext = null;
                }

                isCaptureToTextureAvailable = rongRTCConfig.isTextureEnable();

                FinLog.d(TAG, "videoConfig: isHardWareEncode " + rongRTCConfig.isHardWareEncode());
                // The software factory is chosen only when hardware encoding is off; otherwise the
                // default factory gets the EGL context, VP8 on Intel enabled, and H.264 high
                // profile taken from the config.
                if (!rongRTCConfig.isHardWareEncode()) {
                    FinLog.e(TAG, "No use HW encoder !");
                    encoderFactory = new SoftwareVideoEncoderFactory();
                } else {
                    encoderFactory = new DefaultVideoEncoderFactory(eglBaseContext,
                            /* enableIntelVp8Encoder */true,
                            /* enableH264HighProfile */rongRTCConfig.isHighProfile());
                }

                FinLog.v(TAG, "videoConfig: isHardWareDecode " + rongRTCConfig.isHardWareDecode());
                if (!rongRTCConfig.isHardWareDecode()) {
                    FinLog.e(TAG, "No use HW decoder !");
                    decoderFactory = new SoftwareVideoDecoderFactory();

                } else {
                    decoderFactory = new DefaultVideoDecoderFactory(eglBaseContext);
                }

                // This recorder is also kept in rongAudioRecord so that switchSpeechMusicMode can
                // later change its recording source.
                RongAudioRecord audioRecord = new RongAudioRecord();
                audioRecord.setOnAudioBufferAvailableListener(new OnAudioBufferAvailableListener() {
                    // Zero buffer reused for muted frames and reallocated only when the callback
                    // size changes.
                    byte[] emptyData;
                    @Override
                    public void onAudioBuffer(ByteBuffer byteBuffer, int size, int sampleRate, int channelCount, int audioFormat) {
                        // While muted, the buffer is cleared and filled with size zero bytes from
                        // position 0, so everything downstream, including registered listeners,
                        // sees silence.
                        if(isAudioMute){
                            if (emptyData == null || emptyData.length != size) {
                                emptyData = new byte[size];
                            }
                            byteBuffer.clear();
                            byteBuffer.put(emptyData);
                        }
                        // Volume scaling runs on every buffer, muted or not, using the value last
                        // set by adjustRecordingVolume.
                        AudioUtil.adjustVolumeAsShort(byteBuffer, recordingVolume);
                        // The local PCM listener runs only when audio is not muted, the microphone
                        // is enabled in the center config, and RongRTCCapture has a listener.
                        if (!isAudioMute && CenterManager.getInstance().getCenterConfig().isMicrophoneEnabled()
                                && RongRTCCapture.getInstance().getLocalAudioPCMBufferListener() != null) {
                            if (localFrame == null || localFrame.length != size) {
                                localFrame = new byte[size];
                            }
                            // The earlier put and the volume step may have moved the buffer
                            // position, so it is rewound before size bytes are copied into
                            // localFrame.
                            byteBuffer.rewind();
                            byteBuffer.get(localFrame, 0, localFrame.length);
                            // One RTCAudioFrame is reused for every callback and refilled each
                            // time with the current bytes, length, channels, sample rate and
                            // format.
                            if (rtcAudioFrame == null)
                                rtcAudioFrame = new RTCAudioFrame();
                            rtcAudioFrame.setBytes(localFrame);
                            rtcAudioFrame.setLength(localFrame.length);
                            rtcAudioFrame.setChannels(channelCount);
                            rtcAudioFrame.setSampleRate(sampleRate);
                            rtcAudioFrame.setAudioFormat(audioFormat);
                            byte[] processedFrame = null;
                            if(RongRTCCapture.getInstance().getLocalAudioPCMBufferListener() != null) {
                                processedFrame = RongRTCCapture.getInstance().getLocalAudioPCMBufferListener().onLocalBuffer(rtcAudioFrame);
                            }
                            // The listener's returned bytes replace the buffer only when their
                            // length equals the buffer's capacity; a null result keeps the buffer,
                            // and a length mismatch is logged and also keeps it.
                            if (processedFrame != null) {
                                if(processedFrame.length == byteBuffer.capacity()){
                                    byteBuffer.clear();
                                    byteBuffer.put(processedFrame);
                                }else{
                                    FinLog.e(TAG, "Error:The processed data is not the same length as the original data.");
                                }
                            }
                        }
                        // Registered listeners get the buffer after mute, volume and PCM
                        // processing, with the same size and format values the recorder passed in.
                        synchronized (audioBufferListenerLock) {
                            for (OnAudioBufferAvailableListener listener : audioBufferListeners) {
                                listener.onAudioBuffer(byteBuffer, size, sampleRate, channelCount, audioFormat);
                            }
                        }
                    }
                });
                rongAudioRecord = audioRecord;
                FinLog.v(TAG, "audioConfig: audioSource " +rongRTCConfig.getAudioSource() +  " sampleRate " + rongRTCConfig.getAudioSampleRate() + " is stereo = " + rongRTCConfig.isStereo());
                // Input and output both use the config's stereo flag, and the custom recorder
                // above is handed to the module so that its callback sees the recorded audio.
                audioDeviceModule = CustomAudioDeviceModule.builder(context)
                            .setAudioSource(rongRTCConfig.getAudioSource())
                            .setSampleRate(rongRTCConfig.getAudioSampleRate())
                            .setUseStereoInput(rongRTCConfig.isStereo())
                            .setUseStereoOutput(rongRTCConfig.isStereo())
                            .createAudioDeviceModule(audioRecord, new RongAudioTrack());


                // The factory combines the options, codec factories and audio device module chosen
                // above; each track and source in this class is created through it.
                factory = PeerConnectionFactory.builder()
                        .setOptions(options)
                        .setVideoDecoderFactory(decoderFactory)
                        .setVideoEncoderFactory(encoderFactory)
                        .setAudioDeviceModule(audioDeviceModule)
                        .createPeerConnectionFactory();
                isRTConnectionFactoryInited = true;
            }
        } catch (Exception e) {
            isRTConnectionFactoryInited = false;
            FinLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Volume factor passed to AudioUtil.adjustVolumeAsShort on every recorded buffer; it starts at
     * 1 and adjustRecordingVolume stores any value without a range check.
     */
    private float recordingVolume = 1;

    private static final float DEFAULT_RECORDING_VOLUME = 1F;

    public void adjustRecordingVolume(float volume) {
        recordingVolume = volume;
    }

    /**
     * If the capturer and its manual wrapper already exist, capture is just restarted. Otherwise a
     * camera is chosen, the main and tiny tracks are built and capture starts; any exception,
     * including "No camera found", is logged and reported as onError(-1).
     */
    public void createCaptures(CameraSelection cameraSelection) {
        if (videoCapturer != null && manualVideoCapture != null) {
            startCapture();
        } else {
            try {
                FinLog.d(TAG, "videoConfig: " +
                        " isCaptureToTextureAvailable :" + isCaptureToTextureAvailable +
                        " ,  isTexture :" + rongRTCConfig.isTextureEnable());

                CameraEnumerator cameraEnumerator;
                cameraEnumerator = new Camera1Enumerator(rongRTCConfig.isTextureEnable());
                // createCameraCapture may return with videoCapturer still null, either after
                // reporting onError for an "Unknown" device name or when a named device is not in
                // the list; the null check below then only logs.
                createCameraCapture(cameraEnumerator, cameraSelection);
                if (videoCapturer == null) {
                    FinLog.e(TAG, "videoCapture is null");
                } else {
                    getVideoTrack();
                    getTinyVideoTrack();
                    startCapture();
                }
            } catch (Exception e) {
                FinLog.e(TAG, e.getMessage());
                if (cameraSelection != null)
                    cameraSelection.onError(-1);
            }
        }

    }

    /**
     * Chooses a camera in one of three ways based on RongRTCUtils.getDeviceName(): an empty name
     * tries front cameras first and then the others, "Unknown" reports onError(-1), and any other
     * name must match an enumerated device exactly. onDone(true) is reported for a front or named
     * camera and onDone(false) for a back camera.
     */
    private void createCameraCapture(CameraEnumerator enumerator, CameraSelection cameraSelection) {
        final String[] deviceNames = enumerator.getDeviceNames();
        // Recorded so switchCameraInternal can ignore switching on devices with fewer than two
        // cameras.
        numberOfCameras = deviceNames.length;
        FinLog.v(TAG, "Looking for front facing cameras. numberOfCameras = " + numberOfCameras);
        String deviceId = RongRTCUtils.getDeviceName();
        String deviceName;
        if (TextUtils.isEmpty(deviceId)) {
            // First, try to find front facing camera
            for (String name : deviceNames) {
                if (enumerator.isFrontFacing(name)) {
                    FinLog.v(TAG, "Creating front facing camera capturer. deviceName : " + name);
                    deviceName = name;
                    videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        if (cameraSelection != null)
                            cameraSelection.onDone(true);
                        return;
                    }
                }
            }

            FinLog.v(TAG, "Looking for other cameras.");
            // Front facing camera not found, try something else
            for (String name : deviceNames) {
                if (!enumerator.isFrontFacing(name)) {
                    FinLog.v(TAG, "Creating other camera capturer.");
                    deviceName = name;
                    videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        if (cameraSelection != null)
                            cameraSelection.onDone(false);
                        return;
                    }
                }
            }
            // Reached only when no device name produced a capturer; createCaptures catches this
            // and reports onError(-1).
            throw new RuntimeException("No camera found for this device!");
        } else if (deviceId.equals("Unknown")) {
            if (cameraSelection != null)
                cameraSelection.onError(-1);
            return;
        } else {
            // When no device name matches, the loop ends without any callback and videoCapturer
            // keeps its previous value.
            for (String name : deviceNames) {
                if (name.equals(deviceId)) {
                    deviceName = deviceId;
                    FinLog.v(TAG, "Creating camera capturer. deviceName : " + deviceName);
                    videoCapturer = enumerator.createCapturer(deviceName, null);

                    if (videoCapturer != null) {
                        if (cameraSelection != null)
                            cameraSelection.onDone(true);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Does nothing when fewer than two cameras were counted or no capturer exists; the handler is
     * then never called.
     */
    public void switchCameraInternal(CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        if (numberOfCameras < 2 || videoCapturer == null) {
            // Ignore the request.
            return;
        }
        FinLog.v(TAG, "Switch camera");

        videoCapturer.switchCamera(cameraSwitchHandler);
    }

    /**
     * Starts the camera with size, frame rate and orientations taken from the current config, then
     * starts the manual wrapper; any exception from either step is logged, not rethrown.
     */
    public void startCapture() {
        if (videoCapturer != null) {
            try {
                videoCapturer.startCapture(
                        rongRTCConfig.getVideoHeight(),
                        rongRTCConfig.getVideoWidth(),
                        rongRTCConfig.getVideoFPS(),
                        rongRTCConfig.getCameraDisplayOrientation(),
                        rongRTCConfig.getFrameOrientation());
                manualVideoCapture.startCapture();
            } catch (Exception e) {
                FinLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Each capturer is stopped only if present, so calling this before createCaptures is harmless;
     * exceptions are logged.
     */
    public void stopCapture() {
        try {
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }
            if (manualVideoCapture != null) {
                manualVideoCapture.stopCapture();
            }
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
        }
    }

    public void switchSpeaker(boolean enable) {

    }

    /**
     * Only sets the flag; the audio callback checks it on every buffer, so the change takes effect
     * from the next recorded buffer.
     */
    public void muteAudio(boolean mute) {
        this.isAudioMute = mute;
    }

    /**
     * Video mute stops and restarts the camera rather than disabling the track; the resolution
     * reports read RongRTCCapture's mute state separately.
     */
    public void muteVideo(boolean mute) {
        if (mute) {
            stopCapture();
        } else {
            startCapture();
        }
    }

    /**
     * Passed to the audio device module only while it exists, that is between factory creation and
     * release.
     */
    public void setSpeakerMute(boolean mute) {
        if(audioDeviceModule != null) {
            audioDeviceModule.setSpeakerMute(mute);
        }
    }

    /**
     * Enables or disables the existing audio track only; it does not create one, so it has no
     * effect before getAudioTrack.
     */
    public void setAudioEnabled(boolean enabled) {
        if (audioTrack != null) {
            audioTrack.setEnabled(enabled);
        }
    }


    public int startAudioRecording(String filepath) {
        if (factory != null) {
        }
        return 0;
    }

    public int stopAudioRecording() {
        if (factory != null) {
        }
        return 0;
    }

    public PeerConnectionFactory getFactory() {
        return factory;
    }


    /**
     * Builds a fresh MediaConstraints object on each call, replacing the old one, so sources
     * created earlier keep their constraints until updateOptions is called with the new set as
     * switchAudioSource does.
     */
    protected void createMediaConstraints() {
        audioConstraints = new MediaConstraints();

        FinLog.v(TAG, "audioConfig: highPassFilter: isOn = " + rongRTCConfig.isHighPass());
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_HIGH_PASS_FILTER_CONSTRAINT, String.valueOf(rongRTCConfig.isHighPass())));

        FinLog.v(TAG, "audioConfig: echo cancel: mode " + rongRTCConfig.getEchoCancel().name() + " filter " + rongRTCConfig.isEchoCancelFilterEnable());
        // AEC_MODE1 turns on googEchoCancellation and AEC_MODE2 turns on googDAEchoCancellation;
        // any other mode sends both as "false".
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT, String.valueOf(rongRTCConfig.getEchoCancel() == RongRTCConfig.AECMode.AEC_MODE1)));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT, String.valueOf(rongRTCConfig.getEchoCancel() == RongRTCConfig.AECMode.AEC_MODE2)));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT, String.valueOf(rongRTCConfig.isEchoCancelFilterEnable())));


        FinLog.v(TAG, "audioConfig: noise suppression: mode " + rongRTCConfig.getNoiseSuppression().getValue() + " level " + rongRTCConfig.getNoiseSuppressionLevel().getValue());
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_TYPING_DETECTION, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_RESIDUAL_ECHO_DETECTOR, "false"));

        // The two noise suppression keys act as two switches: NS_MODE0 is both off, NS_MODE1 only
        // the second, NS_MODE2 only the first, and NS_MODE3 both. The level key is added only for
        // NS_MODE2 and NS_MODE3, and any other mode adds neither key.
        switch (rongRTCConfig.getNoiseSuppression()) {
            case NS_MODE0:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_EXPERIMENTAL_NS, "false"));
                break;
            case NS_MODE1:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_EXPERIMENTAL_NS, "true"));
                break;
            case NS_MODE2:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_EXPERIMENTAL_NS, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL, String.valueOf(rongRTCConfig.getNoiseSuppressionLevel().getValue())));
                break;
            case NS_MODE3:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_EXPERIMENTAL_NS, "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL, String.valueOf(rongRTCConfig.getNoiseSuppressionLevel().getValue())));
                break;
            default:
                break;
        }


        FinLog.v(TAG, "audioConfig: agc: isOn " + rongRTCConfig.isAGCControl());
        // Classic AGC follows the config, while the second AGC key is always "false".
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, String.valueOf(rongRTCConfig.isAGCControl())));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_EXPERIMENTAL_AGC, "false"));

        FinLog.v(TAG, "audioConfig: agc config: targetDBOV " + rongRTCConfig.getAGCTargetdbov() + " compressionLevel " + rongRTCConfig.getAGCCompression());
        // The limiter is always on, and the target level and compression gain are passed from the
        // config as decimal strings.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_AGC_TX_AGC_LIMITER, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_AGC_TX_AGC_TARGET_DBOV, String.valueOf(rongRTCConfig.getAGCTargetdbov())));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN, String.valueOf(rongRTCConfig.getAGCCompression())));


        FinLog.v(TAG, "audioConfig: agc config: MIC PreAmplifier isOn " + rongRTCConfig.isPreAmplifier() + " MIC level " + rongRTCConfig.getPreAmplifierLevel());
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_PRE_AMPLIFIER, String.valueOf(rongRTCConfig.isPreAmplifier())));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_PRE_AMPLIFIER_LEVEL, String.valueOf(rongRTCConfig.getPreAmplifierLevel())));


        // The jitter buffer settings are fixed here and do not depend on the config.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_JITTER_BUFFER_MAX_PACKETS, "200"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_JITTER_BUFFER_FAST_ACCELERATE, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_JITTER_BUFFER_MIN_DELAY_MS, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING, "true"));
    }


    /**
     * Creates an empty local stream with id userId + "_RongCloudRTC" and adds no tracks to it; the
     * id is kept in videoStreamId for getResolutinInfo. Returns null while the factory is null.
     */
    public MediaStream getMediaStream() {
        FinLog.v(TAG, "getMediaStream()");
        if (mediaStream == null && factory != null) {
            videoStreamId = getUserID() + "_RongCloudRTC";
            FinLog.v(TAG, "getMediaStream() streamId: " + videoStreamId);
            mediaStream = factory.createLocalMediaStream(videoStreamId);
        }
        return mediaStream;
    }

    /**
     * Creates the stream only if the tiny track can be built, which needs the factory, camera
     * capturer and manual capture to exist, so before createCaptures this returns null and tries
     * again on the next call.
     */
    public MediaStream getTinyMediaStream() {
        if (tinyMediaStream == null && factory != null) {
            VideoTrack tinyVideoTrack = getTinyVideoTrack();
            if (tinyVideoTrack != null) {
                tinyVideoStreamId = getUserID() + "_RongCloudRTC" + TINY;
                FinLog.v(TAG, "getTinyMediaStream() tinyStreamId: " + tinyVideoStreamId);
                tinyMediaStream = factory.createLocalMediaStream(tinyVideoStreamId);
                tinyMediaStream.addTrack(tinyVideoTrack);

            }
        }
        return tinyMediaStream;
    }

    /**
     * Each tag gets one stream with id userId + "_" + tag. A stream is cached even when no custom
     * track could be made, so later calls return that stream without a track until
     * releaseMediaStream removes it.
     */
    public MediaStream getCustomMediaStream(RongRTCAVOutputStream outputStream) {
        FinLog.v(TAG, "getCustomMediaStream()");
        MediaStream customStream = customStreams.get(outputStream.getTag());
        if (customStream == null && factory != null) {
            String streamId = getUserID() + "_" +outputStream.getTag();
            FinLog.v(TAG, "getCustomMediaStream() streamId: " + streamId);
            customStream = factory.createLocalMediaStream(streamId);
            VideoTrack customVideoTrack = getCustomVideoTrack(outputStream);
            if (customVideoTrack != null) {
                customStream.addTrack(customVideoTrack);
            }
            customStreams.put(outputStream.getTag(), customStream);
        }
        return customStream;
    }

    /**
     * Reads the user id from CenterManager on every call, so ids built later reflect the current
     * login while streams already created keep their old ids.
     */
    private String getUserID() {
        userID = CenterManager.getInstance().getUserId();
        return userID;
    }

    /**
     * Creates the audio source from audioConstraints the first time it is called after the factory
     * exists, with track id userId + "_RongCloudRTC_audio", and enables the track. Later calls
     * return the same track until release.
     */
    public AudioTrack getAudioTrack() {
        FinLog.v(TAG, "Create audio track " + getUserID());
        if (audioTrack == null && factory != null) {
            audioSource = factory.createAudioSource(audioConstraints);
            audioTrack = factory.createAudioTrack(getUserID()
                    + "_RongCloudRTC_audio", audioSource);
            audioTrack.setEnabled(true);
        }
        return audioTrack;
    }

    /**
     * Requires the factory and a camera capturer. Each call then builds a capture thread helper on
     * the view manager's EGL context, a video source, and the manual wrapper that carries camera
     * frames into that source, and initializes the camera with that wrapper as its observer.
     * Capture only begins once startCapture runs.
     */
    public VideoTrack getVideoTrack() {
        if (videoTrack == null && factory != null && videoCapturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create(
                    "CaptureThread",
                    RongRTCVideoViewManager.getInstance().getBaseContext());
            videoSource = factory.createVideoSource(videoCapturer.isScreencast());
            manualVideoCapture = new ManualVideoCapture(videoSource.getCapturerObserver());
            videoCapturer.initialize(
                    surfaceTextureHelper,
                    mContext,
                    manualVideoCapture
            );
            // The string is recorded width first, while adaptOutputFormat below receives height
            // first, the same order startCapture uses.
            videoResloution = rongRTCConfig.getVideoWidth() + "X" + rongRTCConfig.getVideoHeight();
            videoSource.adaptOutputFormat(
                    rongRTCConfig.getVideoHeight(),
                    rongRTCConfig.getVideoWidth(),
                    rongRTCConfig.getVideoFPS());

            videoTrack = factory.createVideoTrack(getUserID() + "_RongCloudRTC_video", videoSource);
        }
        return videoTrack;
    }

    /**
     * Creates a non-screencast source for the tag and asks the output stream for a capturer bound
     * to that source's observer. When no capturer is returned the source is disposed and null is
     * returned without caching, so the next call tries again.
     */
    public VideoTrack getCustomVideoTrack(RongRTCAVOutputStream outputStream) {
        //自定义流
        VideoTrack customVideoTrack = customVideoTracks.get(outputStream.getTag());
        if(customVideoTrack == null){
            VideoSource customVideoSource;
            SenderVideoCapture senderVideoCapture;

            customVideoSource = factory.createVideoSource(false);
            senderVideoCapture = outputStream.getSenderVideoCapture(customVideoSource.getCapturerObserver());
            if (senderVideoCapture == null) {
                FinLog.v(TAG, "getCustomMediaStream() senderVideoCapture: " + senderVideoCapture);
                customVideoSource.dispose();
                customVideoTrack = null;
            } else {
                senderVideoCapture.onCapturerStarted(true);
                // The output format is adapted only when both a resolution and a frame rate are
                // present; otherwise the source keeps whatever the sender delivers.
                if (outputStream.getVideoResolution() != null && outputStream.getVideoFps() != null) {
                    customVideoSource.adaptOutputFormat(
                            outputStream.getVideoResolution().getWidth(),
                            outputStream.getVideoResolution().getHeight(),
                            outputStream.getVideoFps().getFps());
                }

                String trackId = getUserID() + "_"+ outputStream.getTag() + "_video";
                customVideoTrack = factory.createVideoTrack(trackId, customVideoSource);
                customVideoSources.put(outputStream.getTag() , customVideoSource);
                customVideoTracks.put(outputStream.getTag(), customVideoTrack);
                FinLog.v(TAG, "getCustomMediaStream() videoTrack: " + customVideoTrack);
            }
        }
        return customVideoTrack;
    }

    /**
     * Drops the tag's track and stream from the caches and disposes its source, so the next
     * getCustomMediaStream for that tag builds everything again; a null outputStream is ignored.
     */
    public void releaseMediaStream(RongRTCAVOutputStream outputStream){
        if (outputStream != null) {
            customVideoTracks.remove(outputStream.getTag());
            customStreams.remove(outputStream.getTag());
            VideoSource customVideoSource = customVideoSources.remove(outputStream.getTag());
            if (customVideoSource != null) {
                customVideoSource.dispose();
            }
        }
    }

    /**
     * Must run after getVideoTrack, because it needs manualVideoCapture; it registers a second
     * source's observer on that wrapper and scales its output using configTinyVideoResolution at
     * the main frame rate.
     */
    public VideoTrack getTinyVideoTrack() {
        if (tinyVideoTrack == null && factory != null && manualVideoCapture != null && videoCapturer != null) {
            tinyVideoSource = factory.createVideoSource(videoCapturer.isScreencast());
            manualVideoCapture.setTinyCaptureObserver(tinyVideoSource.getCapturerObserver());
            int[] config = configTinyVideoResolution();
            tinyVideoResloution = config[0] + "X" + config[1];
            tinyVideoSource.adaptOutputFormat(config[0], config[1],rongRTCConfig.getVideoFPS());

            tinyVideoTrack = factory.createVideoTrack(getUserID() + "_RongCloudRTC" + TINY+"_video", tinyVideoSource);
        }
        return tinyVideoTrack;
    }


    /**
     * MUSIC selects the music play mode, and every other scenario, null included, selects the
     * speech mode.
     */
    private void initAudioScenario(RongRTCConfig.AudioScenario mode){
        if (mode == RongRTCConfig.AudioScenario.MUSIC) {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.MUSIC);
        } else {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.SPEEK);
        }
    }


    /**
     * When both sides are at least 132, the first element becomes 132 and the second becomes the
     * long side scaled by the factor from RongRTCUtils.div, floored and rounded down to a multiple
     * of 4; for example a scaled value of 178.6 floors to 178 and becomes 176. Smaller configs
     * keep {width, height}, so 120x90 stays 120x90.
     */
    private int[] configTinyVideoResolution() {
        int[] size;
        if (rongRTCConfig.getVideoWidth() >= TINT_BASE_SIDE && rongRTCConfig.getVideoHeight() >= TINT_BASE_SIDE) {
            size = new int[2];
            double shortSideFactor = RongRTCUtils.div(TINT_BASE_SIDE, Math.min(rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoHeight()));
            double longSide = Math.floor(Math.max(rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoHeight()) * shortSideFactor);
            longSide = ((int) longSide >> 2) << 2;
            size[0] = TINT_BASE_SIDE;
            size[1] = (int) longSide;
        } else {
            size = new int[]{rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoHeight()};
        }
        return size;
    }

    private int[] tinyVideoTrackConfig() {
        int[] size = {144, 176};
        int times = 16;
        try {
            double max1 = RongRTCUtils.div(rongRTCConfig.getVideoHeight(), size[1]);
            double max2 = RongRTCUtils.div(rongRTCConfig.getVideoWidth(), size[0]);
            double max = Math.min(max1, max2);

            size[1] = RongRTCUtils.getInt(RongRTCUtils.div(RongRTCUtils.div(rongRTCConfig.getVideoHeight(), max), times)) * times;
            size[0] = RongRTCUtils.getInt(RongRTCUtils.div(RongRTCUtils.div(rongRTCConfig.getVideoWidth(), max), times)) * times;
            FinLog.v(TAG, "tinyVideoTrackConfig videoHeight=" + rongRTCConfig.getVideoHeight() + ",videoWidth=" + rongRTCConfig.getVideoWidth()+"\n"+ "tinyVideoTrackWidth=" + size[0] + ",tinyVideoTrackHeight=" + size[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Disposes every custom, main and tiny video source, the audio source and the capture helper,
     * then clears track and stream references and releases the audio device module. The factory is
     * kept, so init's factory step does nothing until unInit has run.
     */
    public void release() {
        FinLog.v(TAG, "release()");

        // If any dispose throws, the remaining disposals in this block are skipped, but the
        // references below are still cleared.
        try {
            for (VideoSource customVideoSource : customVideoSources.values()) {
                customVideoSource.dispose();
            }
            customVideoSources.clear();
            customVideoTracks.clear();
            customStreams.clear();
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
                FinLog.v(TAG, "close video source.");
            }
            if (tinyVideoSource != null) {
                tinyVideoSource.dispose();
                tinyVideoSource = null;
                FinLog.v(TAG, "close tiny video source.");
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
                FinLog.v(TAG, "close audio source.");
            }

            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaStream = null;
        videoTrack = null;
        audioTrack = null;
        tinyMediaStream = null;
        tinyVideoTrack = null;
        videoCapturer = null;
        manualVideoCapture = null;
        isAudioMute = false;
        if(audioDeviceModule != null) {
            audioDeviceModule.release();
            audioDeviceModule = null;
        }
    }

    /**
     * Disposes the factory and clears it, so a later init builds a new factory with the config
     * given then.
     */
    public void unInit() {
        if (factory != null) {
            FinLog.v(TAG, "release factory " + factory);
            factory.dispose();
            factory = null;
        }
    }


    public RongCenterConfig getRongRTCConfig() {
        return rongRTCConfig;
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        changeCaptureFormatInternal(width, height, framerate);
    }

    /**
     * Returns early, with only a log, when there is no camera capturer. Otherwise the main
     * source's output format changes without restarting the camera; the height comes first both in
     * the stored string and in the call.
     */
    private void changeCaptureFormatInternal(int width, int height, int framerate) {
        if (videoCapturer == null) {
            FinLog.e(TAG,
                    "Failed to change capture format. Video: " + " Error : ");
            return;

        }
        FinLog.v(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        videoResloution = height + "X" + width;
        videoSource.adaptOutputFormat(height, width, framerate);


    }

    /**
     * Recomputes the tiny size from the current config and applies it to the existing tiny source;
     * nothing happens before getTinyVideoTrack has created that source.
     */
    public void changeTinyVideoTrack() {
        if (tinyVideoSource != null) {

            int[] config = configTinyVideoResolution();
            tinyVideoResloution = config[0] + "X" + config[1];
            tinyVideoSource.adaptOutputFormat( config[0], config[1], rongRTCConfig.getVideoFPS());

        }
    }

    /**
     * Maps the main stream id to its resolution report, and adds the tiny stream id only when the
     * tiny stream is enabled in the config.
     */
    public JSONObject getResolutinInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(videoStreamId, getVideoResolution());
            if (rongRTCConfig.isEnableTinyStream()) {
                jsonObject.put(tinyVideoStreamId, getTinyVideoResolution());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Returns one entry with simulcast 2 and the tiny resolution, or "0X0" while RongRTCCapture
     * reports video as muted.
     */
    public JSONArray getTinyVideoResolution() {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("simulcast", 2);
            object.put("resolution",  RongRTCCapture.getInstance().isMuteVideo() ? "0X0" :tinyVideoResloution);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }


    /**
     * Returns one entry with simulcast 1 and the main resolution, or "0X0" while video is muted.
     */
    public JSONArray getVideoResolution() {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("simulcast", 1);
            object.put("resolution", RongRTCCapture.getInstance().isMuteVideo() ? "0X0" :videoResloution);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    /**
     * Pushes the audio scenario, codec, texture, audio recording and camera settings from the
     * config into DevicesUtils; init runs this before the factory is created.
     */
    private void updateRTCDevice(){
        initAudioScenario(rongRTCConfig.getAudioEffectMode());
        DevicesUtils.setHighProfile(rongRTCConfig.isHighProfile());
        DevicesUtils.setEnCodeColor(rongRTCConfig.getEnCodeColor());
        DevicesUtils.setDeCodeColor(rongRTCConfig.getDeCodeColor());
        DevicesUtils.setEnCodeBitRateMode(rongRTCConfig.getEnCodeBitRateMode());
        DevicesUtils.setTexture(rongRTCConfig.isTextureEnable());
        DevicesUtils.setUseAudioRecoder(rongRTCConfig.isUseAudioRecoder());

        DevicesUtils.setAudioSource(rongRTCConfig.getAudioSource());
        DevicesUtils.setAudioSampleRate(rongRTCConfig.getAudioSampleRate());
        DevicesUtils.setAudioStereo(rongRTCConfig.isStereo());
        DevicesUtils.setAudioBitRate(rongRTCConfig.getAudioBitRate());
        DevicesUtils.setCustomizedCameraParameter(rongRTCConfig.getmUserCustomizedCameraParameter());
    }


    /**
     * Makes sure an audio track exists, then disables it while the constraints are rebuilt and
     * applied to the live audio source, and enables it again. If no track or source can be
     * obtained, only a warning is logged.
     */
    private void switchAudioSource(RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        //音频AudioSource
        AudioTrack localAudioTrack = getAudioTrack();
        if (localAudioTrack != null && audioSource != null) {
            localAudioTrack.setEnabled(false);
            refreshAudioConstraints(audioScenario, otherActions);
            FinLog.i(TAG, "update audio constraints for config: " + rongRTCConfig.toString());
            audioSource.updateOptions(audioConstraints);
            localAudioTrack.setEnabled(true);
        } else {
            FinLog.w(TAG, "update audio constraints for config failed");
        }

    }


    /**
     * The Builder calls return values that are not kept, so only their side effects count here.
     * otherActions runs after them and before the rebuild, so its changes end up in the new
     * audioConstraints.
     */
    private MediaConstraints refreshAudioConstraints(RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        if (audioScenario == RongRTCConfig.AudioScenario.MUSIC) {
            new RongRTCConfig.Builder().buildMusicMode();
        } else {
            new RongRTCConfig.Builder().buildDefaultMode();
        }
        if (otherActions != null) {
            otherActions.syncActions();
        }

        Log.d(TAG, rongRTCConfig.toString());
        createMediaConstraints();
        return audioConstraints;

    }


    /**
     * Does nothing when audioManager is null. Otherwise it applies the new constraints, sets the
     * play mode, switches the recorder's source to DEFAULT for MUSIC or to VOICE_COMMUNICATION
     * otherwise, and sets the system audio mode last.
     */
    public void switchSpeechMusicMode(AudioManager audioManager, RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        if (audioManager == null) {
            FinLog.e(TAG, "changeAudioScenario failed ! audioManager is null");
            return;
        }
        switchAudioSource(audioScenario, otherActions);
        DevicesUtils.setPlayMode(audioScenario == RongRTCConfig.AudioScenario.MUSIC ? DevicesUtils.AudioPlayMode.MUSIC : DevicesUtils.AudioPlayMode.SPEEK);
        // The new mode is the opposite of the mode DevicesUtils reports: MODE_IN_COMMUNICATION
        // becomes MODE_NORMAL and any other mode becomes MODE_IN_COMMUNICATION, whatever the
        // scenario is.
        int currentMode = (DevicesUtils.getAudioMode() == AudioManager.MODE_IN_COMMUNICATION ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);

        if(rongAudioRecord != null) {
            int source = (audioScenario == RongRTCConfig.AudioScenario.MUSIC) ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            rongAudioRecord.switchAudioSource(source);
        }

        audioManager.setMode(currentMode);
    }

    public String getTinyVideoResolutionInfo() {
        return tinyVideoResloution;
    }

    public String getVideoResolutionInfo() {
        return videoResloution;
    }

    /**
     * Because the constant is true, this always passes the field trial string
     * "RongcloudUdpEncryptKey/" + key + "/" to PeerConnectionFactory.
     */
    public void setObfuscationKey(String key) {
        if (UDP_ENCRYPT_SUPPORT) {
            PeerConnectionFactory.initializeFieldTrials("RongcloudUdpEncryptKey" + "/" + key + "/");
        }

    }


    private static final Map<String, Integer> AGC_CONFIG_MAP = new HashMap<String, Integer>();

    static {
        AGC_CONFIG_MAP.put("Nexus 5", 6);
    }

    private static final String[] TEXTURE_BLACK_LIST = {
            "BLA-AL00",
            "SM-C7100",
            "KDX3S100",
            "HD Z3",
            "COR-AL10",
            "COL-AL10",
            "M5",
            "Letv X500",
            "OPPO R7",
            "R7c",
            "HTC U-3w",
            "MX5",
            "DSJ-HECH1A1",
            "C350",
    };

    /**
     * Reports camera selection: onDone(true) for a front-facing or name-matched camera and
     * onDone(false) for another camera; this class only ever passes -1 to onError.
     */
    public interface CameraSelection {
        void onDone(boolean front);

        void onError(int reason);
    }


    /**
     * Created on the first PCM listener call and then reused for every later buffer.
     */
    private RTCAudioFrame rtcAudioFrame = null;

}
