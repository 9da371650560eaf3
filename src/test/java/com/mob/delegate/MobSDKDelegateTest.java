package com.mob.delegate;

import static org.junit.Assert.assertEquals;

import com.galvetor.qflmob.LoginHost;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobSDKDelegateTest {
    private LoginHost host;
    private MobSDKDelegate delegate;

    @Before
    public void setUp() throws Exception {
        host = new LoginHost("46000", "13812345678", "app-key");
        delegate = new MobSDKDelegate(new UZWebView(host.app));
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    @Test
    public void privacyPolicyComesFromServer() throws Exception {
        host.module("app-key");
        JSONObject reply = LoginHost.call(delegate::jsmethod_getPrivacyPolicyAsync, "{\"type\":2,\"locale\":\"en\"}");
        assertEquals("我们只为一键登录使用本机号码。", reply.getString("content"));
        assertEquals("隐私政策", reply.getString("title"));
        JSONObject query = host.server.requests("/api/policy").get(0);
        assertEquals("2", query.getString("type"));
        assertEquals("en", query.getString("lang"));
    }

    @Test
    public void privacyPolicyFailsWith600WhenServerIsDown() throws Exception {
        host.module("app-key");
        host.server.stop();
        assertEquals(600, LoginHost.call(delegate::jsmethod_getPrivacyPolicyAsync, "{}").getInt("code"));
    }

    @Test
    public void submitPolicyGrantResultNeedsInitSdk() throws Exception {
        assertEquals(600, LoginHost.call(delegate::jsmethod_submitPolicyGrantResult, "{\"granted\":true}").getInt("code"));
        host.module("app-key");
        assertEquals("success", LoginHost.call(delegate::jsmethod_submitPolicyGrantResult, "{\"granted\":true}").getString("result"));
    }
}
