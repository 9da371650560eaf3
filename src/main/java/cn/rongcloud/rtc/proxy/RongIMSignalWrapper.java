package cn.rongcloud.rtc.proxy;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.JoinRoomCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.UUID22;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.RTCUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Room signalling over the IM connection: joining (the members and their published resources,
 * then the RTC token for the media server), leaving, and a ping that keeps the membership alive
 * and ends the room when it fails.
 */
public class RongIMSignalWrapper {
    private static final String TAG = "RongIMSignalWrapper";
    private static final long PING_INTERVAL_SECONDS = 10;
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> ping;

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /**
     * Joins roomId. The room passed to the callback holds every other member, with the streams
     * parsed from the member's "uris" data, and the local user.
     */
    public void sendJoinRoomMessage(final String roomId, final RongRTCRoomConfig.RoomType roomType,
                                    final RongRTCRoomConfig.LiveType liveType, boolean rejoin, final JoinRoomCallBack callBack) {
        IMLibRTCClient.getInstance().joinRTCRoom(roomId, roomType.value(), liveType.value(), new RongIMClient.ResultCallback<List<RTCUser>>() {
            @Override
            public void onSuccess(List<RTCUser> users) {
                final Map<String, RongRTCRemoteUser> remoteUsers = new HashMap<>();
                String self = getCurrentUserId();
                for (RTCUser user : users) {
                    if (!user.getUid().equals(self)) {
                        String uris = user.getData() == null ? null : (String) user.getData().get(RongRTCPubSubClient.PUBLISH_RESOURCE_DATA_KEY);
                        remoteUsers.put(user.getUid(), RongRTCRemoteUser.parseRemoteUsers(user.getUid(), uris));
                    }
                }
                IMLibRTCClient.getInstance().getRTCToken(roomId, roomType.value(), liveType.value(), new RongIMClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        RongMediaSignalClient.getInstance().setRtcToken(token);
                        startPing(roomId);
                        callBack.onSuccess(new RongRTCRoom(roomId, CenterManager.getInstance().getLocalUser(), remoteUsers, UUID22.getUUID22()));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        FinLog.e(TAG, "getRTCToken failed: " + errorCode);
                        IMLibRTCClient.getInstance().quitRTCRoom(roomId, false, null);
                        callBack.onFailed(RTCErrorCode.RongRTCTokenError);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                FinLog.e(TAG, "joinRTCRoom failed: " + errorCode);
                callBack.onFailed(RTCErrorCode.RongRTCCodeIMError);
            }
        });
    }

    public void sendLeaveRoomMessage(String roomId, final RongRTCResultCallBack callBack) {
        stopPing();
        IMLibRTCClient.getInstance().quitRTCRoom(roomId, false, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                callBack.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeIMError);
            }
        });
    }

    private synchronized void startPing(final String roomId) {
        stopPing();
        ping = pinger.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                IMLibRTCClient.getInstance().rtcPing(roomId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        FinLog.e(TAG, "ping failed: " + errorCode);
                        stopPing();
                        CenterManager.getInstance().onExceptionalQuit();
                    }
                });
            }
        }, PING_INTERVAL_SECONDS, PING_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stopPing() {
        if (ping != null) {
            ping.cancel(false);
            ping = null;
        }
    }
}
