package cn.rongcloud.rtc.proxy.message.messagebeans;

import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One published resource, as the media server lists it and as the room's "uris" data and the
 * resource messages carry it: {msid, mediaType, uri, state, tag}.
 */
public class MediaResourceInfo {
    private final String streamId;
    private final MediaType type;
    private final String uri;
    private final String tag;
    private ResourceState resourceState;

    public MediaResourceInfo(JSONObject json) throws JSONException {
        streamId = json.getString("msid");
        type = MediaType.getMediaType(json.getInt("mediaType"));
        uri = json.getString("uri");
        tag = json.optString("tag", "");
        resourceState = ResourceState.valueOf(json.optInt("state", ResourceState.NORMAL.getValue()));
    }

    public MediaResourceInfo(RongRTCAVOutputStream stream) {
        streamId = stream.getMediaId();
        type = stream.getMediaType();
        uri = stream.getMediaUrl();
        tag = stream.getTag();
        resourceState = stream.getResourceState();
    }

    public MediaType getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUri() {
        return uri;
    }

    public ResourceState getResourceState() {
        return resourceState;
    }

    public void setResourceState(ResourceState resourceState) {
        this.resourceState = resourceState;
    }

    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("msid", streamId);
            json.put("mediaType", type.getValue());
            json.put("uri", uri);
            json.put("state", resourceState.getValue());
            json.put("tag", tag);
        } catch (JSONException e) {
            // only string and int values
        }
        return json;
    }

    @Override
    public String toString() {
        return getJsonObject().toString();
    }
}
