package com.galvetor.qflmob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mob.secverify.core.LogDispatcher;
import com.mob.server.LoginServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import operator.OperatorAuthActivity;

/**
 * The host's part for the login tests and example: a phone with a SIM, the login server
 * replacement, JS calls with their replies, and the user's tap on the operator's page.
 */
public class LoginHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final LoginServer server;

    /** A fresh process: the SDK's singletons are dropped, a SIM of the given operator is in. */
    public LoginHost(String simOperator, String number, String... appKeys) throws Exception {
        // logs collected by an earlier test go out before its process state is dropped
        Field handler = LogDispatcher.class.getDeclaredField("handler");
        handler.setAccessible(true);
        CountDownLatch flushed = new CountDownLatch(1);
        ((Handler) handler.get(LogDispatcher.getInstance())).post(flushed::countDown);
        flushed.await(10, TimeUnit.SECONDS);
        for (String[] field : new String[][]{{"com.mob.secverify.core.ConfigInitializer", "instance"},
                {"com.mob.secverify.core.VerifyRequester", "pvSent"}, {"com.mob.secverify.core.LoginConfig", "instance"},
                {"com.mob.secverify.login.impl.CmccOneKeyLogin", "instance"}, {"com.mob.secverify.login.impl.CuccOneKeyLogin", "instance"},
                {"com.mob.secverify.login.impl.CtccOneKeyLogin", "instance"}, {"com.mob.MobSDK", "context"},
                {"com.mob.MobSDK", "policyGranted"}}) {
            Class<?> type = Class.forName(field[0]);
            Field f = type.getDeclaredField(field[1]);
            f.setAccessible(true);
            Object value = f.getType() == boolean.class ? Boolean.FALSE : null;
            if ("ConfigInitializer".equals(type.getSimpleName())) {
                java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                value = c.newInstance();
            }
            f.set(null, value);
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(simOperator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(simOperator);
        shadowOf(tm).setLine1Number(number);
        server = new LoginServer("隐私政策", "我们只为一键登录使用本机号码。");
        for (String key : appKeys) {
            server.register(key);
        }
        server.pointAt(app);
    }

    /** The engine's login module on a web view, after the page's initSdk with the key. */
    public MobMoudle module(String key) throws Exception {
        MobMoudle module = new MobMoudle(new UZWebView(app));
        module.jsmethod_initSdk(new UZModuleContext(new JSONObject().put("key", key).put("ser", "app-secret"), null));
        return module;
    }

    /** Calls a JS method with params and waits for its reply (null when none comes). */
    public static JSONObject call(JsMethod method, String params) throws Exception {
        return await(start(method, params));
    }

    /** Starts a JS method; its reply, which may come after the user's tap, lands in the queue. */
    public static LinkedBlockingQueue<JSONObject> start(JsMethod method, String params) throws Exception {
        final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
        method.call(new UZModuleContext(new JSONObject(params), (ret, err) -> replies.add(err == null ? ret : err)));
        return replies;
    }

    /** Waits for the operator's authorisation page and shows it. */
    public Activity page() {
        final Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(OperatorAuthActivity.class, page[0]).setup().get();
    }

    /** Taps login, other or cancel on the operator's authorisation page. */
    public Activity tap(String button) {
        Activity activity = page();
        activity.getWindow().getDecorView().findViewWithTag(button).performClick();
        return activity;
    }

    public static JSONObject await(LinkedBlockingQueue<JSONObject> replies) {
        waitFor(() -> !replies.isEmpty());
        return replies.poll();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public interface JsMethod {
        void call(UZModuleContext context) throws Exception;
    }
}
