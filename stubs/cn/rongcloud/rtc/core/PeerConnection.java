// Stand-in for the WebRTC media engine (absent): one peer connection. It writes its SDP from its
// own local streams (an audio and a video section, one "a=msid:<stream> <track>" line per track),
// turns each msid of a remote description that is not its own into a remote track (reported
// through Observer.onAddTrack), "receives" media on those tracks while connected (test-pattern
// frames for video), and makes its statistics from the counters of its tracks.
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeerConnection {
    public enum TcpCandidatePolicy {ENABLED, DISABLED}

    public enum BundlePolicy {BALANCED, MAXBUNDLE, MAXCOMPAT}

    public enum RtcpMuxPolicy {NEGOTIATE, REQUIRE}

    public enum ContinualGatheringPolicy {GATHER_ONCE, GATHER_CONTINUALLY}

    public enum KeyType {RSA, ECDSA}

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum PeerConnectionState {NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED}

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    private static final List<PeerConnection> live = new CopyOnWriteArrayList<>();
    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final ExecutorService signaling = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService media = Executors.newSingleThreadScheduledExecutor();
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<RtpReceiver> receivers = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription remoteDescription;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private long offerSetAt;
    private volatile int rtt;
    private int version;
    private volatile boolean disposed;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        media.scheduleAtFixedRate(this::receive, 100, 100, TimeUnit.MILLISECONDS);
        live.add(this);
    }

    private void post(Runnable task) {
        if (!disposed) {
            signaling.execute(task);
        }
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp("sendrecv"))));
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("no remote offer to answer");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp("sendrecv")));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp.type == SessionDescription.Type.OFFER) {
                offerSetAt = System.nanoTime();
            }
            sdpObserver.onSetSuccess();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("not an SDP");
                return;
            }
            remoteDescription = sdp;
            if (sdp.type == SessionDescription.Type.ANSWER && offerSetAt != 0) {
                rtt = (int) Math.max(1, (System.nanoTime() - offerSetAt) / 1000000L);
            }
            sdpObserver.onSetSuccess();
            applyRemoteTracks(sdp.description);
            if (iceState != IceConnectionState.CONNECTED) {
                setIceState(IceConnectionState.CHECKING);
                setIceState(IceConnectionState.CONNECTED);
            }
        });
    }

    private void setIceState(IceConnectionState state) {
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    /** The transport of every open connection broke (the network went away): ICE reports FAILED. */
    public static void failIce() {
        for (PeerConnection connection : live) {
            connection.post(() -> connection.setIceState(IceConnectionState.FAILED));
        }
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    private String writeSdp(String direction) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(Math.abs(hashCode())).append(' ').append(++version)
                .append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE audio video\r\n");
        sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=").append(direction)
                .append("\r\na=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 98\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\na=").append(direction)
                .append("\r\na=rtpmap:96 VP8/90000\r\na=rtpmap:98 H264/90000\r\n");
        for (MediaStream stream : localStreams) {
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private boolean isLocal(String trackId) {
        for (MediaStream stream : localStreams) {
            for (MediaStreamTrack track : stream.audioTracks) if (track.id().equals(trackId)) return true;
            for (MediaStreamTrack track : stream.videoTracks) if (track.id().equals(trackId)) return true;
        }
        return false;
    }

    private void applyRemoteTracks(String description) {
        String kind = null;
        List<String> present = new ArrayList<>();
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:") && kind != null) {
                String[] parts = line.substring(7).trim().split(" ");
                if (parts.length < 2 || isLocal(parts[1])) {
                    continue;
                }
                present.add(parts[1]);
                if (findReceiver(parts[1]) == null) {
                    MediaStream stream = remoteStreams.get(parts[0]);
                    if (stream == null) {
                        stream = new MediaStream(parts[0]);
                        remoteStreams.put(parts[0], stream);
                    }
                    MediaStreamTrack track;
                    if ("audio".equals(kind)) {
                        AudioTrack audio = new AudioTrack(parts[1], null);
                        stream.addTrack(audio);
                        track = audio;
                    } else {
                        VideoTrack video = new VideoTrack(parts[1], null);
                        stream.addTrack(video);
                        track = video;
                    }
                    RtpReceiver receiver = new RtpReceiver(track);
                    receivers.add(receiver);
                    observer.onAddTrack(receiver, new MediaStream[]{stream});
                }
            }
        }
        for (RtpReceiver receiver : receivers) {
            String id = receiver.track().id();
            if (!present.contains(id)) {
                receivers.remove(receiver);
                for (MediaStream stream : new ArrayList<>(remoteStreams.values())) {
                    stream.audioTracks.remove(receiver.track());
                    stream.videoTracks.remove(receiver.track());
                    if (stream.audioTracks.isEmpty() && stream.videoTracks.isEmpty()) {
                        remoteStreams.remove(stream.getId());
                        observer.onRemoveStream(stream);
                    }
                }
            }
        }
    }

    private RtpReceiver findReceiver(String trackId) {
        for (RtpReceiver receiver : receivers) {
            if (receiver.track().id().equals(trackId)) return receiver;
        }
        return null;
    }

    /** Media arriving on the remote tracks while connected: 100 ms of audio, a frame of video. */
    private void receive() {
        if (iceState != IceConnectionState.CONNECTED || disposed) {
            return;
        }
        for (RtpReceiver receiver : receivers) {
            MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack) {
                ((VideoTrack) track).deliver(new VideoFrame(new byte[320 * 240 * 3 / 2], 320, 240, 0, System.nanoTime()));
            } else if (track.enabled()) {
                ((AudioTrack) track).level = 2000;
                track.count(400);
                factory.play(9600);
            }
        }
    }

    public boolean addStream(MediaStream stream) {
        if (!localStreams.contains(stream)) {
            localStreams.add(stream);
        }
        factory.updateRecording();
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
        factory.updateRecording();
    }

    public int getStreamSize() {
        return localStreams.size();
    }

    List<AudioTrack> localAudioTracks() {
        List<AudioTrack> tracks = new ArrayList<>();
        if (!disposed) {
            for (MediaStream stream : localStreams) tracks.addAll(stream.audioTracks);
        }
        return tracks;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
        return true;
    }

    public List<RtpReceiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    public boolean getStats(final StatsObserver statsObserver, final MediaStreamTrack selector) {
        if (disposed) {
            return false;
        }
        post(() -> statsObserver.onComplete(makeStats(selector)));
        return true;
    }

    private StatsReport[] makeStats(MediaStreamTrack selector) {
        double now = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<>();
        long sent = 0;
        long received = 0;
        for (MediaStream stream : localStreams) {
            List<MediaStreamTrack> tracks = new ArrayList<>(stream.audioTracks);
            tracks.addAll(stream.videoTracks);
            for (MediaStreamTrack track : tracks) {
                if (selector == null || selector == track) {
                    sent += track.bytes.get();
                    reports.add(ssrc(track, true, now));
                }
            }
        }
        for (RtpReceiver receiver : receivers) {
            if (selector == null || selector == receiver.track()) {
                received += receiver.track().bytes.get();
                reports.add(ssrc(receiver.track(), false, now));
            }
        }
        reports.add(new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[]{
                new StatsReport.Value("googAvailableSendBandwidth", String.valueOf(Math.max(300000, sent * 8))),
                new StatsReport.Value("googAvailableReceiveBandwidth", String.valueOf(Math.max(300000, received * 8)))}));
        reports.add(new StatsReport("Conn-video-1-0", "googCandidatePair", now, new StatsReport.Value[]{
                new StatsReport.Value("googActiveConnection", String.valueOf(iceState == IceConnectionState.CONNECTED)),
                new StatsReport.Value("googRtt", String.valueOf(rtt)),
                new StatsReport.Value("googLocalAddress", "127.0.0.1:50000"),
                new StatsReport.Value("googRemoteAddress", "127.0.0.1:50001"),
                new StatsReport.Value("googLocalCandidateType", "host"),
                new StatsReport.Value("packetsDiscardedOnSend", "0"),
                new StatsReport.Value("bytesSent", String.valueOf(sent)),
                new StatsReport.Value("bytesReceived", String.valueOf(received))}));
        return reports.toArray(new StatsReport[0]);
    }

    private StatsReport ssrc(MediaStreamTrack track, boolean send, double now) {
        List<StatsReport.Value> values = new ArrayList<>();
        String dir = send ? "Sent" : "Received";
        values.add(new StatsReport.Value("mediaType", track.kind()));
        values.add(new StatsReport.Value("googTrackId", track.id()));
        values.add(new StatsReport.Value("ssrc", String.valueOf(Math.abs(track.id().hashCode()))));
        values.add(new StatsReport.Value("bytes" + dir, String.valueOf(track.bytes.get())));
        values.add(new StatsReport.Value("packets" + dir, String.valueOf(track.packets.get())));
        values.add(new StatsReport.Value("packetsLost", "0"));
        values.add(new StatsReport.Value("googRtt", String.valueOf(rtt)));
        values.add(new StatsReport.Value("codecImplementationName", "stand-in"));
        if (track instanceof VideoTrack) {
            VideoTrack video = (VideoTrack) track;
            values.add(new StatsReport.Value("googCodecName", "H264"));
            values.add(new StatsReport.Value("googFrameWidth" + dir, String.valueOf(video.width)));
            values.add(new StatsReport.Value("googFrameHeight" + dir, String.valueOf(video.height)));
            values.add(new StatsReport.Value("googFrameRate" + dir, String.valueOf(video.source != null ? video.source.getFps() : 10)));
            values.add(new StatsReport.Value("googFirsReceived", "0"));
            values.add(new StatsReport.Value("googPlisReceived", "0"));
            values.add(new StatsReport.Value("googNacksReceived", "0"));
            values.add(new StatsReport.Value("googRenderDelayMs", "10"));
        } else {
            values.add(new StatsReport.Value("googCodecName", "opus"));
            values.add(new StatsReport.Value(send ? "audioInputLevel" : "audioOutputLevel", String.valueOf(((AudioTrack) track).level)));
            values.add(new StatsReport.Value("googJitterReceived", "0"));
        }
        return new StatsReport("ssrc_" + Math.abs(track.id().hashCode()) + (send ? "_send" : "_recv"), "ssrc", now,
                values.toArray(new StatsReport.Value[0]));
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        live.remove(this);
        iceState = IceConnectionState.CLOSED;
        localStreams.clear();
        factory.connections.remove(this);
        factory.updateRecording();
        media.shutdownNow();
        signaling.shutdown();
    }
}
