// Stand-in for the hybrid-app engine's context of one JS call, which can't be had: it holds the
// call's JSON parameters and hands each success or error reply to the JS callback (here a Callback).
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.onReply(ret, null);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.onReply(ret, err);
    }

    /** The JS function that receives (ret, err). */
    public interface Callback {
        void onReply(JSONObject ret, JSONObject err);
    }
}
