/*
 * Mutable, serializable state for one video playback: its id, title, timing, buffer level,
 * decoder, definition, size, error code and reporting flags. Only the id is taken by the
 * constructor; every other field starts at its Java default, except needReport, which starts true.
 * getSelectedPlay is the only method with logic. It picks a Play from playList by matching
 * currentDefinition, so setPlayList and setCurrentDefinition should both be called before it.
 */
package com.draralio.sdk.player.entity;

import android.text.TextUtils;

import com.draralio.sdk.entity.Play;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class PlayData implements Serializable {

    /**
     * Each constant carries a lowercase name string, which getName returns.
     */
    public enum Type {
        ONLINE("online"), LOCAL("local"), FEEDAD("feedad");

        private final String mType;

        public String getName() {
            return mType;
        }

        Type(String type) {
            this.mType = type;
        }
    }

    // 播放ID
    private String videoId;
    private String title;
    private long duration;
    private long currentPos;
    private int bufferPercent;
    //解码器
    private int decoder;
    private String taskId;
    //返回接口的logid
    private String logId;
    private List<Play> playList;
    //继承的还是已存在的预加载
    private boolean hasPreload;
    private String currentDefinition;
    private boolean isMute;
    //视频小图
    private String still;
    private int videoWidth;
    private int videoHeight;
    //错误类型
    private int what;
    private boolean ignoreReport;
    private String prid;
    //是否需要上报
    private boolean needReport = true;
    //从哪个页面点进来
    private String referPage;

    private boolean allowMobilePlay;

    public PlayData(String videoId) {
        this.videoId = videoId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    public long getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public List<Play> getPlayList() {
        return playList;
    }

    public void setPlayList(List<Play> playList) {
        this.playList = playList;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void setCurrentDefinition(String currentDefinition) {
        this.currentDefinition = currentDefinition;
    }

    public boolean isHasPreload() {
        return hasPreload;
    }

    public void setHasPreload(boolean hasPreload) {
        this.hasPreload = hasPreload;
    }

    public String getCurrentDefinition() {
        return currentDefinition;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    /**
     * Returns null when playList is null or empty. Otherwise it returns the first Play whose code
     * equals currentDefinition and whose uri is non-empty, and falls back to the first element
     * when none matches.
     */
    public Play getSelectedPlay() {
        if (playList == null || playList.size() == 0) {
            return null;
        }
        Iterator<Play> iterator = playList.iterator();
        while (iterator.hasNext()) {
            Play play = iterator.next();
            // TextUtils.equals treats two nulls as equal, so with no definition set, a Play whose
            // code is also null can match. The uri check skips entries that match but cannot be
            // played.
            if (TextUtils.equals(play.getCode(), currentDefinition)
                    && !TextUtils.isEmpty(play.getUri())) {
                return play;
            }
        }
        // The fallback ignores the uri check. With [hd (uri ""), sd (uri "x")] and definition
        // "hd", hd is skipped in the loop but is still returned here as element 0.
        return playList.get(0);
    }

    public String getStill() {
        return still;
    }

    public void setStill(String still) {
        this.still = still;
    }

    public int getDecoder() {
        return decoder;
    }

    public void setDecoder(int decoder) {
        this.decoder = decoder;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public boolean isIgnoreReport() {
        return ignoreReport;
    }

    public void setIgnoreReport(boolean ignoreReport) {
        this.ignoreReport = ignoreReport;
    }

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public boolean isNeedReport() {
        return needReport;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public String getReferPage() {
        return referPage;
    }

    public void setReferPage(String referPage) {
        this.referPage = referPage;
    }

    public boolean isAllowMobilePlay() {
        return allowMobilePlay;
    }

    public void setAllowMobilePlay(boolean allowMobilePlay) {
        this.allowMobilePlay = allowMobilePlay;
    }
}
