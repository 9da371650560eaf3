// Stand-in for the IM SDK's room member: user id and the user's inner data (for example "uris").
package io.rong.imlib.model;

import java.util.HashMap;
import java.util.Map;

public class RTCUser {
    private final String uid;
    private final Map<String, String> data;

    public RTCUser(String uid, Map<String, String> data) {
        this.uid = uid;
        this.data = new HashMap<>(data);
    }

    public String getUid() {
        return uid;
    }

    public Map getData() {
        return data;
    }
}
