package com.galvetor.qflmob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mob.MobSDK;
import com.mob.delegate.MobSDKDelegate;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Start of the one-tap login modules: the engine's part. It creates MobMoudle and MobSDKDelegate on
 * a web view, calls their JS methods in a login page's order and prints each JSON callback; the
 * login server replacement runs on 127.0.0.1 with the app key "app-key" registered, and the "user"
 * taps a button on the operator's page. Properties: key (app-key), ser (app-secret), sim (the SIM's
 * MCC+MNC, 46000), number (the SIM's number, 13812345678), granted (true), tap (login|cancel|other,
 * login), shot (screenshot of the operator's page, &lt;tmp&gt;/onetap.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneTapLoginExample {

    @Test
    public void run() throws Exception {
        LoginHost host = new LoginHost(System.getProperty("sim", "46000"), System.getProperty("number", "13812345678"), "app-key");
        UZWebView webView = new UZWebView(host.app);
        MobMoudle module = new MobMoudle(webView);
        MobSDKDelegate delegate = new MobSDKDelegate(webView);
        String init = new JSONObject().put("key", System.getProperty("key", "app-key")).put("ser", System.getProperty("ser", "app-secret")).toString();
        String granted = System.getProperty("granted", "true");

        module.jsmethod_initSdk(new UZModuleContext(new JSONObject(init), null));
        System.out.println("initSdk " + init + " -> no callback (the module sends none); the SDK keeps key \"" + MobSDK.getAppkey() + "\"");
        print("getPrivacyPolicyAsync", LoginHost.call(delegate::jsmethod_getPrivacyPolicyAsync, "{\"type\":2,\"locale\":\"zh\"}"));
        delegate.jsmethod_setAllowDialog(new UZModuleContext(new JSONObject("{\"allowDialog\":false}"), null));
        delegate.jsmethod_setPolicyUi(new UZModuleContext(
                new JSONObject("{\"bgColor\":\"#FFFFFF\",\"acceptColor\":\"#2E7D32\",\"rejectColor\":\"#C62828\"}"), null));
        System.out.println("setAllowDialog, setPolicyUi: no callback");
        if (Boolean.parseBoolean(granted)) {
            print("Grant", LoginHost.call(module::jsmethod_Grant, "{}"));
        } else {
            print("submitPolicyGrantResult", LoginHost.call(delegate::jsmethod_submitPolicyGrantResult, "{\"granted\":false}"));
        }
        print("yLogin", LoginHost.call(module::jsmethod_yLogin, "{}"));
        LinkedBlockingQueue<JSONObject> replies = LoginHost.start(module::jsmethod_login, "{}");
        String tap = System.getProperty("tap", "login");
        LoginHost.waitFor(() -> !replies.isEmpty() || shadowOf(host.app).peekNextStartedActivity() != null);
        if (replies.isEmpty()) {
            Activity page = host.page();
            screenshot(page);
            System.out.println("user taps " + tap + " on the operator's page");
            page.getWindow().getDecorView().findViewWithTag(tap).performClick();
        }
        print("login", LoginHost.await(replies));
        Thread.sleep(500);
        for (String request : host.server.received) {
            System.out.println("server received " + request);
        }
        host.server.stop();
    }

    private static void print(String method, JSONObject reply) {
        System.out.println(method + " -> " + reply);
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("shot", new File(System.getProperty("java.io.tmpdir"), "onetap.png").getPath()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
