/*
 * Holds the room ID, live URL, user ID and config-server address for a live session, and sends a
 * mix configuration to that server. setMixConfig checks, in order, the room held by CenterManager,
 * its session ID, the local user and the mix config's own fields, and reports each failure through
 * ReportUtil and the callback. It then serializes the config with Gson and POSTs it to the address
 * from getConfigUrl, which adds a scheme when needed. The headers come from this object, the room,
 * CenterManager and the signal client, and HttpClient's result is reported before the caller's
 * callback runs.
 */
package cn.rongcloud.rtc.room;

import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.Request;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.ReportUtil;

import com.google.gson.Gson;

import java.io.IOException;

public class RongRTCLiveInfo {

    private static final String TAG = "RongRTCLiveInfo";

    private String roomId;
    private String liveUrl;
    private String userId;
    private String configUrl;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    //请求的url 地址都是 http
    public String getConfigUrl() {
        if (!TextUtils.isEmpty(configUrl)
                && !configUrl.startsWith("http")) {
            return "http://" + configUrl;
        }
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    /**
     * 配置合流信息
     *
     * @param mixConfig mixConfig
     * @param callBack  callBack
     */
    public void setMixConfig(RongRTCMixConfig mixConfig, final RongRTCResultUICallBack callBack) {

        RongRTCRoom rtcRoom = CenterManager.getInstance().getRongRTCRoom();

        // Each guard reports a parameter error, tells the callback if one was given, and returns
        // before any request is built. The session ID is also needed later as a request header.
        if (mixConfig == null
                || rtcRoom == null
                || TextUtils.isEmpty(rtcRoom.getSessionId())) {
            ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "mixConfig or rtcRoom or rtcRoom.getSessionId() is Null");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        final RongRTCLocalUser localUser = rtcRoom.getLocalUser();

        if (localUser == null) {
            ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "localUser is Null");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        // The host user ID and the media config must both be set on the mix config itself.
        if (TextUtils.isEmpty(mixConfig.getHostUserId())
                || mixConfig.getMediaConfig() == null) {
            ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "MixConfig Parameter Error");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        String configJson = new Gson().toJson(mixConfig);

        // The stored configUrl is reported as it is, not in the scheme-prefixed form used for the
        // request URL.
        ReportUtil.appTask(ReportUtil.TAG.SETMIXCONFIG, "roomId|configUrl|config", roomId, configUrl, configJson);

        // The RoomId header carries this object's roomId field, which is null unless setRoomId was
        // called. UserId and SessionId come from the room held by CenterManager.
        Request request = new Request.Builder()
                .url(getConfigUrl() + "/server/mcu/config")
                .method("POST")
                .addHeader("RoomId", getRoomId())
                .addHeader("UserId", localUser.getUserId())
                .addHeader("AppKey", CenterManager.getInstance().getAppKey())
                .addHeader("SessionId", rtcRoom.getSessionId())
                .addHeader("Token", RongMediaSignalClient.getInstance().getRtcToken())
                .body(configJson)
                .build();
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String response) {
                ReportUtil.appRes(ReportUtil.TAG.SETMIXCONFIG, roomId);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // The HTTP error code is reported and mapped straight to an RTCErrorCode through
                // valueOf.
                ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, "code|desc", errorCode, "HttpRequest Failed");
                if (callBack != null) {
                    callBack.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                // Any IOException, not only a timeout, reaches the caller as the HTTP timeout
                // error code.
                ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, "code|desc", RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue(), exception.toString());
                if (callBack != null) {
                    callBack.onFailed(RTCErrorCode.RongRTCCodeHttpTimeoutError);
                }
            }
        });
    }
}
