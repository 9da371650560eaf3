package cn.rongcloud.rtc.engine.report;

import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the engine's statistics into a StatusReport: per track (keyed by track id) the bit rate
 * and packet loss since the previous report, frame size and rate, codec and levels; for the
 * connection the round trip time, the remote address and the available bandwidths. parse also
 * hands the result to the registered listeners.
 */
public class StatusReportParser {
    private static final List<RongRTCStatusReportListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, long[]> previous = new HashMap<>();
    private String audioInputLevel = "0";

    public static void registerStatusReportListener(RongRTCStatusReportListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unRegisterStatusReportListener(RongRTCStatusReportListener listener) {
        listeners.remove(listener);
    }

    public void parse(StatsReport[] reports, HashMap<String, String> trackIdToUserId) {
        StatusReport report = getParseResult(reports, trackIdToUserId);
        HashMap<String, String> received = new HashMap<>();
        for (StatusBean bean : report.statusAudioRcvs.values()) {
            received.put(bean.uid, bean.audioOutputLevel);
        }
        for (RongRTCStatusReportListener listener : listeners) {
            listener.onConnectionStats(report);
            listener.onAudioInputLevel(audioInputLevel);
            listener.onAudioReceivedLevel(received);
        }
    }

    public String getAudioInputLevel() {
        return audioInputLevel;
    }

    public synchronized StatusReport getParseResult(StatsReport[] reports, HashMap<String, String> trackIdToUserId) {
        StatusReport result = new StatusReport();
        for (StatsReport report : reports) {
            Map<String, String> values = new HashMap<>();
            for (StatsReport.Value value : report.values) {
                values.put(value.name, value.value);
            }
            if ("ssrc".equals(report.type)) {
                StatusBean bean = parseSsrc(report, values, trackIdToUserId);
                if (bean.isSend) {
                    result.bitRateSend += bean.bitRate;
                    ("video".equals(bean.mediaType) ? result.statusVideoSends : result.statusAudioSends).put(bean.id, bean);
                } else {
                    result.bitRateRcv += bean.bitRate;
                    ("video".equals(bean.mediaType) ? result.statusVideoRcvs : result.statusAudioRcvs).put(bean.id, bean);
                }
            } else if ("googCandidatePair".equals(report.type) && "true".equals(values.get("googActiveConnection"))) {
                result.rtt = toInt(values.get("googRtt"));
                result.ipAddress = values.get("googRemoteAddress");
                result.networkType = values.get("googLocalCandidateType");
                result.packetsDiscardedOnSend = values.get("packetsDiscardedOnSend");
            } else if ("VideoBwe".equals(report.type)) {
                result.googAvailableSendBandwidth = values.get("googAvailableSendBandwidth");
                result.googAvailableReceiveBandwidth = values.get("googAvailableReceiveBandwidth");
            }
        }
        for (StatusBean bean : result.statusAudioSends.values()) {
            audioInputLevel = bean.audioOutputLevel;
        }
        result.bitRateTotalSend = result.bitRateSend;
        result.bitRateTotalRcv = result.bitRateRcv;
        return result;
    }

    private StatusBean parseSsrc(StatsReport report, Map<String, String> values, Map<String, String> trackIdToUserId) {
        StatusBean bean = new StatusBean();
        bean.isSend = report.id.endsWith("_send");
        String dir = bean.isSend ? "Sent" : "Received";
        bean.mediaType = values.get("mediaType");
        bean.id = values.get("googTrackId");
        bean.uid = trackIdToUserId == null ? null : trackIdToUserId.get(bean.id);
        long bytes = toLong(values.get("bytes" + dir));
        bean.packets = toLong(values.get("packets" + dir));
        bean.packetsLost = toLong(values.get("packetsLost"));
        long[] before = previous.put(report.id, new long[]{(long) report.timestamp, bytes, bean.packets, bean.packetsLost});
        if (before != null && report.timestamp > before[0]) {
            bean.bitRate = (bytes - before[1]) * 8 / ((long) report.timestamp - before[0]);
            long packets = bean.packets - before[2];
            long lost = bean.packetsLost - before[3];
            bean.packetLostRate = packets + lost > 0 ? lost * 100 / (packets + lost) : 0;
        }
        bean.totalBitRate = bytes * 8 / 1000;
        bean.rtt = toInt(values.get("googRtt"));
        bean.codecName = values.get("googCodecName");
        bean.codecImplementationName = values.containsKey("codecImplementationName") ? values.get("codecImplementationName") : "unknown";
        bean.frameWidth = toInt(values.get("googFrameWidth" + dir));
        bean.frameHeight = toInt(values.get("googFrameHeight" + dir));
        bean.frameRate = toInt(values.get("googFrameRate" + dir));
        bean.audioOutputLevel = values.get(bean.isSend ? "audioInputLevel" : "audioOutputLevel");
        bean.googJitterReceived = toInt(values.get("googJitterReceived"));
        bean.googRenderDelayMs = toInt(values.get("googRenderDelayMs"));
        bean.googFirsReceived = toInt(values.get("googFirsReceived"));
        bean.googPlisReceived = values.get("googPlisReceived");
        bean.googNacksReceived = values.get("googNacksReceived");
        return bean;
    }

    private static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(String value) {
        return (int) toLong(value);
    }
}
