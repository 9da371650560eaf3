package com.draralio.sdk.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.video.VideoActivity;
import com.draralio.sdk.uibase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensThePageWithTheBridgeThatAnswersThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.init(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Thread.sleep(150); // start() drops a call within 100 ms of the one before, from any test
        WebActivity.start(host, "http://127.0.0.1:1/page.html", "Page");
        Intent started = shadowOf(host).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, started).setup().get();

        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://127.0.0.1:1/page.html", shadow.getLastLoadedUrl());
        JsBridge bridge = (JsBridge) shadow.getJavascriptInterface("JsBridge");

        bridge.getDeviceInfo("{}", "onDevice");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onDevice('1','success','{"));
        assertTrue(js, js.contains("\"pkg_name\":\"" + app.getPackageName() + "\""));

        // the page's own host answers through the app; another host does not
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"hello\":1}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        bridge.onSendH5Request("{\"url\":\"http://127.0.0.1:" + server.getPort() + "/api\"}", "onApi");
        assertEquals("javascript:onApi('1','{\"hello\":1}')", answer(shadow, "onApi"));
        bridge.onSendH5Request("{\"url\":\"http://localhost:" + server.getPort() + "/api\"}", "onOther");
        assertTrue(answer(shadow, "onOther").startsWith("javascript:onOther('0'"));
        assertEquals(1, server.getRequestCount());
        server.shutdown();

        bridge.invoke("{\"type\":\"video\",\"id\":\"v42\"}");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v42", ((MediaInfo) video.getSerializableExtra("data")).getVideo_id());
    }

    private static String answer(ShadowWebView shadow, String callBack) throws InterruptedException {
        for (int i = 0; i < 250 && !String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("javascript:" + callBack); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void backLeavesAPageVideoFullScreenBeforeClosing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Thread.sleep(150);
        WebActivity.start(host, "http://127.0.0.1:1/video.html", "Video");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        final boolean[] hidden = {false};
        shadowOf(webView).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_video).getVisibility());

        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_video).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
