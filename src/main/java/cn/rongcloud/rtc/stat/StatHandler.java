/*
 * Gathers media statistics for one room on the handler's looper and uploads them as a text state
 * string. The constructor schedules a repeating poll that asks the pub-sub client for stats with
 * this handler as observer. onComplete posts the reports back as a message, where they are parsed,
 * used to update the per-track forms and written out. Messages 1 to 4 add or remove published and
 * received forms, and message 5 tears everything down. All three maps are read and written only
 * from handleMessage and the poll runnable, so they stay on this looper's thread.
 */
package cn.rongcloud.rtc.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.report.StatusBean;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.engine.report.StatusReportParser;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatHandler extends Handler implements StatsObserver {
    public static final String TAG = "StatHandler";
    /**
     * Message code for a finished stats request; codes 1 to 5 are bare literals in handleMessage.
     */
    public static final int WHAT_GET_STATUS = 100;
    /**
     * Seconds between polls. It sets the first poll delay (1000 * 2 ms) and is the divisor for bit
     * rates after the first sample; the repeat delay is written separately as 2000 ms.
     */
    public static final int INTERVAL_TIME = 2;
    /**
     * Forms for published tracks, keyed by realTrackId; mReceives does the same for subscribed
     * tracks.
     */
    private Map<String, RongRtcStatForm> mPublishs = new HashMap<>();
    private Map<String, RongRtcStatForm> mReceives = new HashMap<>();
    /**
     * Maps each realTrackId to its form's mediaId; StatusReportParser receives it to match reports
     * to tracks.
     */
    private HashMap<String, String> mUserIdTrackIdMap = new HashMap<>();
    /**
     * Re-posts itself after each run, so one poll runs every 2 s until the looper quits.
     */
    private Runnable mSendStatRun = new Runnable() {
        @Override
        public void run() {
            onGetStatus();
            // Re-posted even when no stats are requested, so polling resumes as soon as a form is
            // added.
            postDelayed(mSendStatRun, 2000L);
        }
    };
    private StatusReportParser mParser = new StatusReportParser();
    private String mRoomId;
    private PerformanceMonitoring mMonitoring;

    public StatHandler(Looper mainLooper, String roomId) {
        super(mainLooper);
        mRoomId = roomId;
        mMonitoring = new PerformanceMonitoring(android.os.Process.myPid());
        // The first poll runs 2 s after construction.
        postDelayed(mSendStatRun, 1000L * INTERVAL_TIME);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // For codes 1 and 3, obj is a List of forms (publish, receive); for codes 2 and 4 it
            // is a List of track id keys.
            case 1:
                onHandleAdd(true, msg.obj);
                break;
            case 2:
                onHandleRemove(true, msg.obj);
                break;
            case 3:
                onHandleAdd(false, msg.obj);
                break;
            case 4:
                onHandleRemove(false, msg.obj);
                break;
            // Must be the last message handled, since it nulls the maps every other case reads.
            case 5:
                onRelase();
                break;
            case WHAT_GET_STATUS:
                // Forms may have been removed since the request was sent, so an empty handler
                // drops the report.
                if (!isEmpty()) {
                    sendRTCUserState(onParseStatusResult((StatsReport[]) msg.obj));
                }
                break;
            default:
                break;
        }
    }

    private void sendRTCUserState(StatusReport report) {
        onSendData(report, mPublishs.values(), true);
        onSendData(report, mReceives.values(), false);
    }

    /**
     * Builds one text block per direction and does nothing when that direction has no forms. The
     * header holds "R3" (publish) or "R4" (receive), the matching bit rate, three CPU fields,
     * network name, rtt, IP, both bandwidths and discarded packets. Fields are tab-separated and
     * the header ends with "\r". Each non-null form then adds its own line ending in "\n".
     */
    private void onSendData(StatusReport report, Collection<RongRtcStatForm> values, boolean isPublish) {
        if (!values.isEmpty()) {
            StringBuilder val = new StringBuilder();
            val.append(isPublish ? "R3" : "R4")
                    .append("\t")
                    .append(isPublish ? report.bitRateSend : report.bitRateRcv)
                    .append("\t");
            // On Android O and above, the app and process rates are written as -1 and only the
            // overall CPU rate is given. Below O, the app and process rates are given and the CPU
            // field is -1, so the column count stays the same.
            if (mMonitoring.isAboveAndroidO()) {
                val.append(-1).append("\t").append(-1).append("\t").append(mMonitoring.getCpuRate());
            } else {
                val.append(mMonitoring.getAppRate()).append("\t").append(mMonitoring.getProcRate()).append("\t").append(-1);
            }
            val.append("\t").append(getNetWorkName(NetUtils.getNetworkState(CenterManager.getInstance().getContext())))
                    .append("\t")
                    .append(report.rtt)
                    .append("\t")
                    .append(report.ipAddress)
                    .append("\t")
                    .append(report.googAvailableReceiveBandwidth)
                    .append("\t")
                    .append(report.googAvailableSendBandwidth)
                    .append("\t")
                    .append(report.packetsDiscardedOnSend)
                    .append("\r");

            for (RongRtcStatForm form : values) {
                if (form != null) {
                    val.append(form.createFormStr()).append("\n");
                }
            }
            setRTCUserState(val.toString());
        }
    }

    /**
     * Maps NetUtils codes 1 to 4 to "wlan", "2G", "3G", "4G"; any other code, such as 0, gives
     * "unknown".
     */
    private String getNetWorkName(int networkState) {
        String name = "unknown";
        switch (networkState) {
            case 1:
                name = "wlan";
                break;
            case 2:
                name = "2G";
                break;
            case 3:
                name = "3G";
                break;
            case 4:
                name = "4G";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Parses the raw reports, samples CPU once per poll, then copies each track's bean into the
     * form with the same key. Keys with no matching form get null from the map and are skipped by
     * updateStatForm.
     */
    private StatusReport onParseStatusResult(StatsReport[] result) {
        StatusReport res = mParser.getParseResult(result, mUserIdTrackIdMap);
        mMonitoring.countCpuData();
        for (String val : res.statusAudioSends.keySet()) {
            updateStatForm(mPublishs.get(val), res.statusAudioSends.get(val), false, true);
        }
        for (String key : res.statusVideoSends.keySet()) {
            updateStatForm(mPublishs.get(key), res.statusVideoSends.get(key), true, true);
        }
        for (String key : res.statusVideoRcvs.keySet()) {
            updateStatForm(mReceives.get(key), res.statusVideoRcvs.get(key), true, false);
        }
        for (String key : res.statusAudioRcvs.keySet()) {
            updateStatForm(mReceives.get(key), res.statusAudioRcvs.get(key), false, false);
        }
        return res;
    }

    private void updateStatForm(RongRtcStatForm form, StatusBean statusBean, boolean isVideo, boolean isPublish) {
        if (form != null && statusBean != null) {
            // A form still holding -1.0 takes the first sample as is; later samples are halved by
            // INTERVAL_TIME, e.g. 400 becomes 200.
            form.bitRabte = form.bitRabte == -1.0F ? statusBean.bitRate : statusBean.bitRate / INTERVAL_TIME;
            // The lost rate is scaled down by 100, e.g. 300 becomes 3.
            form.packetLostRate = statusBean.packetLostRate / 100L;
            form.googJitterReceived = statusBean.googJitterReceived;
            form.codecName = statusBean.codecName;
            form.googFirsReceived = statusBean.googFirsReceived;
            form.rtt = statusBean.rtt;
            // 判断资源是否可用，订阅为-1，发布则需要通过本地音视频资源判断
            if (!isPublish) {
                form.blockInterValTime = statusBean.googRenderDelayMs;
                form.mediaState = -1;
            } else {
                RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
                if (null != localUser) {
                    // For non-tiny tracks, the local stream whose mediaId + "_" + type description
                    // equals trackId gives the state, e.g. "m1_video". If no stream matches,
                    // mediaState stays 0. Tracks whose id contains "_tiny" take the default video
                    // stream's state instead.
                    if (!form.trackId.contains("_tiny")) {
                        int mediaState = 0;
                        List<RongRTCAVOutputStream> avStreams = localUser.getLocalAVStreams();
                        for (RongRTCAVOutputStream stream : avStreams) {
                            if (TextUtils.equals(form.trackId, stream.getMediaId() + "_" + stream.getMediaType().getDescription())) {
                                mediaState = stream.getResourceState() == ResourceState.NORMAL ? 1 : 0;
                                break;
                            }
                        }
                        form.mediaState = mediaState;
                    } else {
                        RongRTCAVOutputStream defaultVideoStream = localUser.getDefaultVideoStream();
                        form.mediaState = (defaultVideoStream.getResourceState() == ResourceState.NORMAL) ? 1 : 0;
                    }
                } else {
                    Log.e(TAG, "updateStatForm: RongRTCLocalUser is Null");
                }
            }
            if (isVideo) {
                if (isPublish) {
                    // A published video codec reported as "unknown" is recorded as "MediaCodec".
                    form.codecType = (!TextUtils.equals("unknown", statusBean.codecImplementationName)) ? statusBean.codecImplementationName : "MediaCodec";
                    form.googNacksReceived = statusBean.googNacksReceived;
                    form.googPlisReceived = statusBean.googPlisReceived;
                } else {
                    form.codecType = statusBean.codecImplementationName;
                }
                form.frameRate = statusBean.frameRate;
                form.frameHeight = statusBean.frameHeight;
                form.frameWidth = statusBean.frameWidth;
            } else {
                // Sent audio uses the parser's input level rather than a per-track value from the
                // bean.
                form.audioLevel = isPublish ? mParser.getAudioInputLevel() : statusBean.audioOutputLevel;
            }
        }
    }

    /**
     * Drops the string unless the IM client is CONNECTED; failures are only logged and the next
     * poll sends fresh data.
     */
    public void setRTCUserState(String val) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            IMLibRTCClient.getInstance().setRTCUserState(mRoomId, val, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(RongIMClient.ErrorCode code) {
                    FinLog.e(TAG, "setRTCUserState Failed: " + code.getValue());
                }
            });
        }
    }

    private void onHandleAdd(boolean isPublish, Object obj) {
        if (obj != null) {
            List<RongRtcStatForm> forms = (List) obj;
            if (isPublish) {
                onAdd(forms, this.mPublishs);
            } else {
                onAdd(forms, this.mReceives);
            }
        }
    }

    /**
     * Keys by realTrackId and ignores a form whose key is already present, so the first form for a
     * track is kept. The track's mediaId is recorded for the parser at the same time.
     */
    private void onAdd(List<RongRtcStatForm> forms, Map<String, RongRtcStatForm> map) {
        if (forms != null && !forms.isEmpty()) {
            for (RongRtcStatForm form : forms) {
                if (!map.containsKey(form.realTrackId)) {
                    map.put(form.realTrackId, form);
                    mUserIdTrackIdMap.put(form.realTrackId, form.mediaId);
                }
            }
        }
    }

    private void onHandleRemove(boolean isPublish, Object obj) {
        if (obj != null) {
            List<String> keys = (List) obj;
            if (isPublish) {
                onRemove(keys, mPublishs);
            } else {
                onRemove(keys, mReceives);
            }
        }
    }

    /**
     * Each key may be a realTrackId, removed directly, or a trackId. For a trackId, the first form
     * whose trackId matches is removed along with its realTrackId mapping. Keys matching neither
     * are ignored.
     */
    private void onRemove(List<String> keys, Map<String, RongRtcStatForm> map) {
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                if (map.containsKey(key)) {
                    map.remove(key);
                    mUserIdTrackIdMap.remove(key);
                } else {
                    Iterator<RongRtcStatForm> iterator = map.values().iterator();
                    while (iterator.hasNext()) {
                        RongRtcStatForm form = iterator.next();
                        if (key.equals(form.trackId)) {
                            iterator.remove();
                            this.mUserIdTrackIdMap.remove(form.realTrackId);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Clears and drops all state, releases CPU monitoring and quits the looper. After the quit,
     * the looper processes no further messages or poll runnables.
     */
    private void onRelase() {
        if (mPublishs != null) {
            mPublishs.clear();
        }

        if (mReceives != null) {
            mReceives.clear();
        }

        if (mUserIdTrackIdMap != null) {
            mUserIdTrackIdMap.clear();
        }
        if (mMonitoring != null) {
            mMonitoring.relase();
        }
        mMonitoring = null;
        mParser = null;
        mPublishs = null;
        mReceives = null;
        mUserIdTrackIdMap = null;
        if (getLooper() != null) {
            getLooper().quit();
        }
    }

    /**
     * Stats are requested only while some form exists; the answer arrives through onComplete.
     */
    private void onGetStatus() {
        if (!isEmpty()) {
            RongRTCPubSubClient.getInstance().getStatus(this, null);
        }
    }

    private boolean isEmpty() {
        return mPublishs.isEmpty() && mReceives.isEmpty();
    }

    private void log(String fun, String msg) {
        FinLog.d(TAG, "[" + fun + "] ==> " + msg);
    }

    @Override
    public void onComplete(StatsReport[] statsReports) {
        // Queues the reports as WHAT_GET_STATUS so parsing and map access run on this handler's
        // looper.
        obtainMessage(WHAT_GET_STATUS, statsReports).sendToTarget();
    }
}
