package cn.rongcloud.rtc.proxy.message;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of the resource messages: {"uris":[resource, ...]}.
 */
abstract class ResourceMessage extends MessageContent {
    protected List<MediaResourceInfo> resources;

    ResourceMessage(List<MediaResourceInfo> resources) {
        this.resources = resources;
    }

    ResourceMessage(byte[] data) {
        resources = new ArrayList<>();
        try {
            JSONArray uris = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("uris");
            for (int i = 0; i < uris.length(); i++) {
                resources.add(new MediaResourceInfo(uris.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // a malformed body carries the resources read before the fault
        }
    }

    @Override
    public byte[] encode() {
        JSONArray uris = new JSONArray();
        if (resources != null) {
            for (MediaResourceInfo info : resources) {
                uris.put(info.getJsonObject());
            }
        }
        try {
            return new JSONObject().put("uris", uris).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return new byte[0];
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + resources;
    }
}
