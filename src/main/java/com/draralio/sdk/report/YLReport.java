package com.draralio.sdk.report;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Urls;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.user.YLUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's events to the report host (Urls.getReportUrl): each event to its own path, with the
 * body's fields and the device's common fields as form params. Reports are fire and forget.
 */
public class YLReport extends Request {
    private static volatile YLReport instance;

    public enum EVENT {
        API_STATE("/api"), VIDEO_CLICK("/video/click"), VIDEO_SHOW("/video/show"), VIDEO_BUFFER("/video/buffer"),
        VIDEO_PAUSE("/video/pause"), VIDEO_PLAY_TM("/video/tm"), VIDEO_LIKE("/video/like"), AD_SHOW("/ad/show"),
        AD_CLICK("/ad/click"), USER_EVENT("/user/event"), ALBUM_EVENT("/album/event");

        private final String path;

        EVENT(String path) {
            this.path = path;
        }

        public String getPath() {
            return "/report" + path;
        }
    }

    private YLReport() {
    }

    public static YLReport instance() {
        if (instance == null) {
            synchronized (YLReport.class) {
                if (instance == null) instance = new YLReport();
            }
        }
        return instance;
    }

    public void report(EVENT event, ReportBody body) {
        Map<String, String> params = new HashMap<>();
        if (body != null) {
            for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        send(event, params);
    }

    public void reportVideoClick(MediaInfo info, String taskId) {
        if (info == null) return;
        send(EVENT.VIDEO_CLICK, video(info.getVideo_id(), taskId, info.getPrid(), info.getReferpage()));
    }

    public void reportVideoClick(PlayData data, String taskId) {
        if (data == null) return;
        send(EVENT.VIDEO_CLICK, video(data.getVideoId(), taskId, data.getPrid(), data.getReferPage()));
    }

    public void reportVideoShow(MediaInfo info) {
        if (info == null) return;
        Map<String, String> params = video(info.getVideo_id(), info.getTaskID(), info.getPrid(), info.getReferpage());
        params.put("logid", info.getLog_id());
        send(EVENT.VIDEO_SHOW, params);
    }

    public void reportUserEvent(UserPage page, UserEvent event, String taskId, String cpId, String videoId, int swipeNum) {
        Map<String, String> params = video(videoId, taskId, null, null);
        params.put("page", String.valueOf(page));
        params.put("action", String.valueOf(event));
        params.put("cpid", cpId);
        params.put("swipe", String.valueOf(swipeNum));
        send(EVENT.USER_EVENT, params);
    }

    public void reportAlbumEvent(UserPage page, UserEvent event, String albumId, String videoId, int orderNum) {
        Map<String, String> params = video(videoId, null, null, null);
        params.put("page", String.valueOf(page));
        params.put("action", String.valueOf(event));
        params.put("albumid", albumId);
        params.put("order", String.valueOf(orderNum));
        send(EVENT.ALBUM_EVENT, params);
    }

    private Map<String, String> video(String videoId, String taskId, String prid, String referPage) {
        Map<String, String> params = new HashMap<>();
        params.put("videoid", videoId);
        params.put("taskid", taskId);
        params.put("prid", prid);
        params.put("referpage", referPage);
        return params;
    }

    /**
     * Adds the common fields; a failed report is only logged.
     */
    private void send(EVENT event, Map<String, String> params) {
        try {
            params.put("udid", FSUdid.getInstance().get());
            params.put("app", FSDevice.Client.getAccessKey());
            params.put("user_hash", YLUser.getInstance().getUserHash());
            params.put("brand", FSDevice.OS.getBrand());
            params.put("model", FSDevice.OS.getModel());
            params.put("os", FSDevice.OS.getVersion());
            if (BaseApp.get() != null) params.put("nt", String.valueOf(FSDevice.Network.getDetailType(BaseApp.get()).getId()));
            params.put("ts", String.valueOf(System.currentTimeMillis()));
            request(Urls.getReportUrl(event.getPath()), params, null);
        } catch (Exception e) {
            FSLogcat.e("YLReport", "report " + event + " failed: " + e);
        }
    }
}
