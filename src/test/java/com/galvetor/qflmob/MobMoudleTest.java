package com.galvetor.qflmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.mob.secverify.utils.CacheStore;
import com.mob.server.LoginServer;
import com.mob.tools.utils.DeviceHelper;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class MobMoudleTest {
    private LoginHost host;
    private MobMoudle module;

    private void start(String simOperator, String number, String key) throws Exception {
        host = new LoginHost(simOperator, number, "app-key");
        module = host.module(key);
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    @Test
    public void initSdkKeyIsSentWithPreVerify() throws Exception {
        start("46000", "13812345678", "app-key");
        assertEquals(0, LoginHost.call(module::jsmethod_Grant, "{}").getInt("type"));
        JSONObject reply = LoginHost.call(module::jsmethod_yLogin, "{}");
        assertEquals(0, reply.getInt("ytype"));
        JSONObject init = host.server.requests("/api/initSec").get(0);
        assertEquals("app-key", init.getString("appkey"));
        assertEquals(DeviceHelper.getInstance(host.app).getDuid(), init.getString("duid"));
    }

    @Test
    public void emptyKeyFailsPreVerify() throws Exception {
        start("46000", "13812345678", "");
        JSONObject reply = LoginHost.call(module::jsmethod_yLogin, "{}");
        assertEquals(1, reply.getInt("ytype"));
        assertEquals("", host.server.requests("/api/initSec").get(0).getString("appkey"));
    }

    @Test
    public void grantFailsBeforeInitSdk() throws Exception {
        host = new LoginHost("46000", "13812345678", "app-key");
        module = new MobMoudle(new UZWebView(host.app));
        assertEquals(1, LoginHost.call(module::jsmethod_Grant, "{}").getInt("type"));
    }

    @Test
    public void preVerifyWithoutSimFails() throws Exception {
        start(null, null, "app-key");
        assertEquals(1, LoginHost.call(module::jsmethod_yLogin, "{}").getInt("ytype"));
        assertTrue(host.server.requests("/api/initSec").isEmpty());
    }

    @Test
    public void loginReturnsOperatorTokenAndSdkToken() throws Exception {
        start("46001", "13012345678", "app-key");
        LinkedBlockingQueue<JSONObject> replies = LoginHost.start(module::jsmethod_login, "{}");
        Activity page = host.tap("login");
        JSONObject reply = LoginHost.await(replies);
        assertEquals(0, reply.getInt("ltype"));
        assertEquals("CUCC", reply.getString("Operator"));
        assertTrue(reply.getString("OpToken").startsWith("CUCC-"));
        String duid = DeviceHelper.getInstance(host.app).getDuid();
        assertEquals("0:" + Base64.encodeToString(duid.getBytes("UTF-8"), Base64.NO_WRAP), reply.getString("Token"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginPageCancelAndOtherLogin() throws Exception {
        start("46003", "13312345678", "app-key");
        LinkedBlockingQueue<JSONObject> replies = LoginHost.start(module::jsmethod_login, "{}");
        host.tap("cancel");
        assertEquals(2, LoginHost.await(replies).getInt("ltype"));
        replies = LoginHost.start(module::jsmethod_login, "{}");
        host.tap("other");
        assertEquals(3, LoginHost.await(replies).getInt("ltype"));
    }

    @Test
    public void loginFailsWhenOperatorGivesNoNumber() throws Exception {
        start("46000", "", "app-key");
        assertEquals(1, LoginHost.call(module::jsmethod_login, "{}").getInt("ltype"));
    }

    @Test
    public void usageLogsReachServerAndFailedUploadIsResent() throws Exception {
        start("46000", "13812345678", "app-key");
        LoginHost.call(module::jsmethod_Grant, "{}");
        LoginHost.call(module::jsmethod_yLogin, "{}");
        LoginHost.waitFor(() -> logs(host.server).size() == 1);
        JSONArray list = logs(host.server).get(0).getJSONArray("list");
        assertEquals("preVerify", list.getJSONObject(0).getString("action"));
        assertFalse(list.getJSONObject(0).getBoolean("failed"));
        LoginHost.waitFor(() -> requests(host.server, "/api/pv").size() == 1);

        host.server.stop();
        LoginHost.call(module::jsmethod_yLogin, "{}");
        LoginHost.waitFor(() -> CacheStore.getLogList() != null);
        int kept = new JSONArray(CacheStore.getLogList()).length();
        LoginServer second = new LoginServer("", "");
        second.register("app-key");
        second.pointAt(host.app);
        LoginHost.call(module::jsmethod_yLogin, "{}");
        LoginHost.waitFor(() -> logs(second).size() == 1);
        second.stop();
        assertEquals(kept + 1, logs(second).get(0).getJSONArray("list").length());
        assertEquals(1, requests(host.server, "/api/pv").size());
    }

    @Test
    public void refusedConsentStopsReports() throws Exception {
        start("46000", "13812345678", "app-key");
        assertEquals(0, LoginHost.call(module::jsmethod_yLogin, "{}").getInt("ytype"));
        Thread.sleep(500);
        assertTrue(logs(host.server).isEmpty());
        assertTrue(requests(host.server, "/api/pv").isEmpty());
    }

    private static List<JSONObject> logs(LoginServer server) {
        return requests(server, "/api/log");
    }

    private static List<JSONObject> requests(LoginServer server, String path) {
        try {
            return server.requests(path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
