/*
 * Tracks which media tracks a room publishes and receives, and reports session events as
 * IMLibRTCClient user state. The enum's single instance forwards add and remove lists as messages
 * to a StatHandler on its own HandlerThread. That handler is created lazily and given the room id
 * current at that moment. Setting a non-empty room id sends an R1 device record, and the report
 * methods send R2 begin or end records before queuing the matching list. setRoomId must come
 * before any add or remove, and release clears both handler and room, so the next room starts a
 * new thread.
 */
package cn.rongcloud.rtc.stat;

import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.RongRTCStream;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum RongRtcStatMagr {
    instance;

    private static final String TAG = "RongRtcStatMagr";

    /**
     * Message codes sent to StatHandler; the list payload travels in the message's obj field.
     */
    public static final int WHAT_ADD_PUBLISH = 1;
    public static final int WHAT_REMOVE_PUBLISH = 2;
    public static final int WHAT_ADD_RECEIVE = 3;
    public static final int WHAT_REMOVE_RECEIVE = 4;
    public static final int WHAT_RELEASE = 5;

    private String mRoomId;
    private StatHandler mHandler;

    public void addPublish(List<RongRtcStatForm> list) {
        sendMsg(WHAT_ADD_PUBLISH, list);
    }

    public void addReceive(List<RongRtcStatForm> list) {
        sendMsg(WHAT_ADD_RECEIVE, list);
    }

    public void removePublish(List<String> trackIds) {
        sendMsg(WHAT_REMOVE_PUBLISH, trackIds);
    }

    public void removeReceive(List<String> trackIds) {
        sendMsg(WHAT_REMOVE_RECEIVE, trackIds);
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String mRoomId) {
        this.mRoomId = mRoomId;
        if (!TextUtils.isEmpty(this.mRoomId)) {
            reportR1();
        }
    }

    /**
     * The release message is queued before the field is cleared, so it still reaches the old
     * handler after any messages sent earlier.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(WHAT_RELEASE);
        }
        mHandler = null;
        mRoomId = null;
    }

    /**
     * Calls made before a room id is set are logged and dropped, not queued.
     */
    private void sendMsg(int what, Object obj) {
        if (TextUtils.isEmpty(mRoomId)) {
            FinLog.e(TAG, "sendMsg RoomId is Null, what=" + what);
            return;
        }
        // The handler is given the room id current at creation, and later setRoomId calls without
        // release do not recreate it.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mHandler = new StatHandler(handlerThread.getLooper(), mRoomId);
        }
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    public void reportR1() {
        // Tab-separated fields: R1, two fixed strings, platform, brand and model joined with no
        // separator, OS release, two -1 fields, client id.
        StringBuilder sb = new StringBuilder("R1");
        sb.append("\t").append("3.2.2")
                .append("\t").append("2.10.6")
                .append("\t").append("Android")
                .append("\t").append(Build.BRAND).append(Build.MODEL)
                .append("\t").append(Build.VERSION.RELEASE)
                .append("\t").append(-1)
                .append("\t").append(-1)
                .append("\t").append(CenterManager.getInstance().getClientId());
        setRTCUserState(sb.toString());
    }


    public void reportSubscribe(Map<MediaStream, MediaStreamTrack> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        List<String> recvs = new ArrayList<>(tracks.size());
        Set<MediaStream> keys = tracks.keySet();
        List<RongRtcStatForm> forms = new ArrayList<>();
        for (MediaStream stream : keys) {
            // The track's own id becomes realTrackId. A kind that matches the video description in
            // any letter case gives VIDEO, and anything else gives AUDIO.
            RongRtcStatForm form = new RongRtcStatForm(tracks.get(stream).id(), stream.getId(), MediaType.VIDEO.getDescription().equalsIgnoreCase(tracks.get(stream).kind()) ? MediaType.VIDEO : MediaType.AUDIO);
            forms.add(form);
            recvs.add(form.trackId);
        }
        // The R2 subscribe begin record goes out before the forms are queued.
        onReportR2(true, true, recvs);
        addReceive(forms);
    }

    public void reportUnSubscribe(List<? extends RongRTCStream> streams) {
        List<String> recvs = parseRongRTCStream(true, false, streams);
        if (recvs != null) {
            removeReceive(recvs);
        }
    }

    /**
     * When publised is true this sends R2 publish begin and queues new forms; when false it sends
     * publish end and queues removal by track id. Null or empty stream lists do nothing.
     */
    public void reportPublish(boolean publised, List<? extends RongRTCStream> streams) {
        List<String> sends = parseRongRTCStream(false, publised, streams);
        if (sends != null) {
            if (publised) {
                List<RongRtcStatForm> forms = new ArrayList<>();
                for (RongRTCStream stream : streams) {
                    forms.add(new RongRtcStatForm(stream.getMediaId(), stream.getMediaType()));
                }
                addPublish(forms);
            } else {
                removePublish(sends);
            }
        }
    }

    /**
     * Builds track ids the same way RongRtcStatForm does, so removals match the ids that were
     * added. Sends the R2 record as a side effect, and returns null for null or empty input.
     */
    private List<String> parseRongRTCStream(boolean recv, boolean start, List<? extends RongRTCStream> streams) {
        if (streams != null && !streams.isEmpty()) {
            List<String> ss = new ArrayList<>();
            for (RongRTCStream stream : streams) {
                String trackId = stream.getMediaId() + "_" + stream.getMediaType().getDescription();

                ss.add(trackId);
            }
            onReportR2(recv, start, ss);
            return ss;
        }
        return null;
    }

    private void onReportR2(boolean recv, boolean start, List<String> trackIds) {
        if (trackIds != null && !trackIds.isEmpty()) {
            if (TextUtils.isEmpty(mRoomId)) {
                FinLog.e(TAG, "reportR2 RoomId is Null");
                return;
            }
            StringBuilder val = new StringBuilder();
            // For example, recv false, start true and ids [a_x, b_y] give
            // "R2\tpublish\tbegin\ra_x\tb_y\t".
            val.append("R2").append("\t")
                    .append(recv ? "subscribe" : "publish")
                    .append("\t")
                    .append(start ? "begin" : "end")
                    .append("\r");
            for (String s : trackIds) {
                val.append(s).append("\t");
            }
            setRTCUserState(val.toString());
        }
    }

    /**
     * Fire-and-forget: success is ignored, and a failure is only logged with the error code value.
     */
    private void setRTCUserState(String val) {
        IMLibRTCClient.getInstance().setRTCUserState(mRoomId, val, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                FinLog.e(TAG, "setRTCUserState Failed: " + errorCode.getValue());
            }
        });
    }
}
