package com.mob.secverify.core;

import com.mob.MobSDK;
import com.mob.secverify.SecVerify;
import com.mob.secverify.utils.CacheStore;
import com.mob.secverify.utils.VerifyUtils;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.Hashon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the parameters of the SDK server's requests.
 */
public class ParamsBuilder {
    private static final ParamsBuilder instance = new ParamsBuilder();
    private boolean firstInit = true;

    public static ParamsBuilder getInstance() {
        return instance;
    }

    public String getDuid() {
        return DeviceHelper.getInstance(MobSDK.getContext()).getDuid();
    }

    public HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appkey", MobSDK.getAppkey());
        params.put("duid", getDuid());
        params.put("apppkg", MobSDK.getContext().getPackageName());
        params.put("sdkver", SecVerify.SDK_VERSION_CODE);
        params.put("operator", VerifyUtils.getCurrentOperator());
        return params;
    }

    public HashMap<String, Object> getPvParams() {
        HashMap<String, Object> params = buildParams();
        params.put("time", System.currentTimeMillis());
        return params;
    }

    public HashMap<String, Object> getInitParams() {
        HashMap<String, Object> params = buildParams();
        params.put("firstInit", firstInit);
        return params;
    }

    /**
     * The new entry follows the entries of an earlier upload that failed.
     */
    public HashMap<String, Object> buildLogParams(String action, boolean failed, String code, String msg, long endTime) {
        HashMap<String, Object> params = buildParams();
        List<Object> list = new ArrayList<>();
        String cached = CacheStore.getLogList();
        if (cached != null) {
            list.addAll((List<Object>) new Hashon().fromJson("{\"list\":" + cached + "}").get("list"));
        }
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("action", action);
        entry.put("failed", failed);
        entry.put("code", code);
        entry.put("msg", msg);
        entry.put("time", endTime);
        list.add(entry);
        params.put("list", list);
        return params;
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    /**
     * Nothing in this SDK turns the page view off.
     */
    public boolean isPvDisabled() {
        return false;
    }
}
