/*
 * Measures a definition switch. The constructor records the current position in seconds, the old
 * definition and the start time. report then builds a map from the base parameters, with the
 * elapsed milliseconds, the result, the start position, the source definition and the destination
 * definition.
 */
package com.draralio.sdk.player.report;

import com.draralio.sdk.player.entity.PlayData;

import java.util.HashMap;
import java.util.Map;

public class SwitchDefinitionReport {

    private long mStartSwitchPos;
    private long mBStartSwitchDefinition;
    private String mLastDefinition;
    private final Map mBaseParam;

    /**
     * playData must be non-null, because its definition is read here.
     */
    public SwitchDefinitionReport(PlayData playData, Map baseParam, long currentPos) {
        // Milliseconds truncated to seconds. For example, 9,999 gives 9.
        this.mStartSwitchPos = currentPos / 1000;
        this.mLastDefinition = playData.getCurrentDefinition();
        mBStartSwitchDefinition = System.currentTimeMillis();
        this.mBaseParam = baseParam;
    }

    /**
     * 上报切换卡顿
     *
     * @param result        切换结果
     * @param newDefinition 新的码率
     */
    public void report(int result, String newDefinition) {

        Map params = new HashMap();
        params.putAll(mBaseParam);
        long now = System.currentTimeMillis();
        params.put("btm", now - mBStartSwitchDefinition);
        params.put("buffer", result);
        params.put("spos", mStartSwitchPos);
        params.put("sdefinition", mLastDefinition);
        params.put("ddefinition", newDefinition);
        // The base "definition" key is removed because sdefinition and ddefinition carry the old
        // and new values instead.
        if (params.containsKey("definition")) {
            params.remove("definition");
        }

    }

}
