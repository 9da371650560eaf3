// Stand-in for the platform SDK under the one-tap login (MobSDK), which can't be had: it keeps the
// context, the app key and secret and the user's consent, and fetches the privacy policy from the
// login server replacement (com.mob.server.LoginServer) at the address ApiUrls resolves to.
package com.mob;

import android.content.Context;

import com.mob.commons.dialog.entity.MobPolicyUi;
import com.mob.secverify.core.ApiUrls;
import com.mob.tools.utils.Hashon;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

public class MobSDK {
    private static Context context;
    private static String appkey;
    private static String appSecret;
    private static boolean policyGranted;
    private static boolean allowDialog = true;
    private static MobPolicyUi policyUi;

    public static void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext();
        appkey = key;
        appSecret = secret;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppkey() {
        return appkey;
    }

    public static boolean isForb() {
        return false;
    }

    public static boolean isMob() {
        return true;
    }

    public static boolean getPolicyGrantResult() {
        return policyGranted;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (context == null) {
            callback.onFailure(new IllegalStateException("MobSDK.init has not been called"));
            return;
        }
        policyGranted = granted;
        callback.onComplete(null);
    }

    public static void getPrivacyPolicyAsync(final int type, final Locale locale, final PrivacyPolicy.OnPolicyListener listener) {
        new Thread(new Runnable() {
            public void run() {
                PrivacyPolicy policy;
                try {
                    String lang = (locale == null ? Locale.getDefault() : locale).getLanguage();
                    URL url = new URL(ApiUrls.getBaseUrl(1) + "api/policy?type=" + type + "&lang=" + lang + "&appkey=" + URLEncoder.encode(String.valueOf(appkey), "UTF-8"));
                    try (InputStream in = url.openStream()) {
                        HashMap map = new Hashon().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                        policy = new PrivacyPolicy((String) map.get("title"), (String) map.get("content"),
                                map.get("ppVersion"), ((Number) map.get("timestamp")).longValue());
                    }
                } catch (Throwable t) {
                    listener.onFailure(t);
                    return;
                }
                listener.onComplete(policy);
            }
        }).start();
    }

    public static void setAllowDialog(boolean allow) {
        allowDialog = allow;
    }

    public static void setPolicyUi(MobPolicyUi ui) {
        policyUi = ui;
    }
}
