/*
 * Holds one track's media statistics and renders them as a tab-separated row. Both constructors
 * derive trackId from mediaId, an underscore and the media type's description. realTrackId equals
 * trackId unless it is passed in separately. Every public counter starts at -1 or "-1", and that
 * is what the row shows for any value left unset.
 */
package cn.rongcloud.rtc.stat;

import android.support.annotation.NonNull;

import cn.rongcloud.rtc.stream.MediaType;

public class RongRtcStatForm {
    public final String mediaId;
    public final MediaType mediaType;
    public final String trackId;
    public final String realTrackId;

    public String googPlisReceived = "-1";
    public String googNacksReceived = "-1";
    public String audioLevel = "-1";
    public float bitRabte = -1;
    public float packetLostRate = -1;
    public int frameWidth = -1;
    public int frameHeight = -1;
    public int audioSample = -1;
    public int frameRate = -1;
    public int googJitterReceived = -1;
    public String codecName = "-1";
    public int googFirsReceived = -1;
    public int samepleTotalTime = -1;
    public int rtt = -1;
    public int blockInterValTime = -1;
    public String codecType = "-1";
    public int mediaState = -1;

    public RongRtcStatForm(String mediaId, MediaType mediaType) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        trackId = mediaId + "_" + mediaType.getDescription();
        realTrackId = trackId;
    }

    /**
     * Used where the track's own id differs from the derived trackId, as for subscribed tracks.
     */
    public RongRtcStatForm(String realtrackId, String mediaId, MediaType mediaType) {
        this.realTrackId = realtrackId;
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        trackId = mediaId + "_" + mediaType.getDescription();
    }

    /**
     * Writes 16 columns in a fixed order. The eighth column is width*height for video, for example
     * 640*480, and -1 otherwise. The builder is returned so a caller can append more.
     */
    @NonNull
    public StringBuilder createFormStr() {
        StringBuilder sb = new StringBuilder();
        sb.append(trackId).append("\t")
                .append(codecName).append("\t")
                .append(audioLevel).append("\t")
                .append(audioSample).append("\t")
                .append(bitRabte).append("\t")
                .append(packetLostRate).append("\t")
                .append(frameRate).append("\t");
        if (isVideo()) {
            sb.append(frameWidth).append("*").append(frameHeight);
        } else {
            sb.append("-1");
        }
        sb.append("\t").append(blockInterValTime).append("\t")
                .append(googJitterReceived).append("\t")
                .append(googNacksReceived).append("\t")
                .append(googPlisReceived).append("\t")
                .append(rtt).append("\t").append(googFirsReceived)
                .append("\t").append(codecType).append("\t").append(mediaState);
        return sb;
    }

    public boolean isVideo() {
        return mediaType == MediaType.VIDEO;
    }


}
