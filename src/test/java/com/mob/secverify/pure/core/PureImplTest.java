package com.mob.secverify.pure.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.galvetor.qflmob.LoginHost;
import com.galvetor.qflmob.MobMoudle;
import com.mob.commons.dialog.PolicyThrowable;
import com.mob.secverify.pure.OperationCallback;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.exception.VerifyException;
import com.mob.tools.utils.DeviceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class PureImplTest {
    private LoginHost host;
    private MobMoudle module;

    @Before
    public void setUp() throws Exception {
        host = new LoginHost("46000", "13812345678", "app-key");
        module = host.module("app-key");
    }

    @After
    public void stopServer() {
        host.server.stop();
    }

    @Test
    public void preVerifyAndVerifyGiveNumberAndToken() throws Exception {
        LoginHost.call(module::jsmethod_Grant, "{}");
        PureImpl pure = new PureImpl();
        Result<PreVerifyResult> pre = new Result<>();
        pure.preVerify(pre);
        assertEquals("138****5678", new JSONObject(((PreVerifyResult) pre.await()).toJson()).getString("securityPhone"));
        Result<VerifyResult> verify = new Result<>();
        pure.verify(verify);
        VerifyResult result = (VerifyResult) verify.await();
        assertTrue(result.getOpToken().startsWith("CMCC-"));
        String duid = DeviceHelper.getInstance(host.app).getDuid();
        assertEquals("0:" + Base64.encodeToString(duid.getBytes("UTF-8"), Base64.NO_WRAP), result.getToken());
    }

    @Test
    public void preVerifyFailsWithoutConsent() throws Exception {
        Result<PreVerifyResult> pre = new Result<>();
        new PureImpl().preVerify(pre);
        assertTrue(((VerifyException) pre.await()).getCause() instanceof PolicyThrowable);
    }

    private static class Result<T> implements OperationCallback<T> {
        final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void onComplete(T data) {
            results.add(data);
        }

        @Override
        public void onFailure(VerifyException e) {
            results.add(e);
        }

        Object await() {
            LoginHost.waitFor(() -> !results.isEmpty());
            return results.poll();
        }
    }
}
