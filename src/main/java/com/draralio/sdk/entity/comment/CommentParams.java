/*
 * Builds request parameters for comment calls. getBaseParams gathers device, app and user identity
 * values into a new map. getSignedMap then adds a timestamp and a sign computed over the whole
 * map. Request-specific keys have to be added before signing, because keys added after the sign is
 * made are not covered by it.
 */
package com.draralio.sdk.entity.comment;

import android.text.TextUtils;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.user.YLUser;

import java.util.HashMap;
import java.util.Map;

public class CommentParams {

    public static Map<String, String> getBaseParams(){
        Map<String,String> map = new HashMap<>();
        map.put("udid", FSUdid.getInstance().get());
        map.put("model", FSDevice.OS.getModel());
        map.put("brand", FSDevice.OS.getBrand());
        map.put("app", FSDevice.Client.getAccessKey());
        map.put("ver", FSDevice.ApplicationInfos.getCurrentVersionName(BaseApp.get()));
        String yltoken = YLUser.getInstance().getToken();
        // yltoken is added only when the user has a non-empty token, so logged-out requests leave
        // the key out.
        if (!TextUtils.isEmpty(yltoken)) {
            map.put("yltoken", YLUser.getInstance().getToken());
        }
        return map;
    }

    /**
     * Changes the given map in place and returns it, and returns null for null input. The
     * timestamp is put in before the sign is computed, so it is part of the signed content.
     */
    public static Map<String, String> getSignedMap(Map map){
        if (map != null) {
            map.put("timestamp", String.valueOf(System.currentTimeMillis()));
            String sign = SignUtil.getSign(map);
            map.put("sign", sign);
            return map;
        }
        return null;
    }

}
