package com.alibaba.security.biometrics.face.auth.countdown;

import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Hands the session's events and errors to the host through AuthCallback.doRecord, as bundles
 * with "code" and "eventId" (10099 for an error, with its stack), and keeps the sensor upload
 * interval.
 */
public class ErrorReporter {
    private static ErrorReporter instance;
    private AuthContext authContext;
    private int sensorInterval;
    private long lastSensorTime;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public static String stackTraceToString(Throwable t, String separator) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString().replace("\n", separator);
    }

    public void setAuthContext(AuthContext authContext) {
        this.authContext = authContext;
    }

    public void reportError(Throwable t) {
        Bundle b = new Bundle();
        b.putString("msg", String.valueOf(t.getMessage()));
        b.putString("stack", stackTraceToString(t, " "));
        upload("10099", b);
    }

    public void report(Throwable t) {
        reportError(t);
    }

    public void reportEvent(String eventId, Bundle data) {
        upload(eventId, data);
    }

    public void upload(String eventId, Bundle data) {
        if (authContext == null || authContext.getAuthCallback() == null) {
            return;
        }
        Bundle b = data == null ? new Bundle() : new Bundle(data);
        b.putString("code", eventId);
        b.putString("eventId", eventId);
        authContext.getAuthCallback().doRecord(b);
    }

    public int getSensorInterval() {
        return sensorInterval;
    }

    public void setSensorInterval(int sensorInterval) {
        this.sensorInterval = sensorInterval;
    }

    public long getLastSensorTime() {
        return lastSensorTime;
    }

    public void setLastSensorTime(long lastSensorTime) {
        this.lastSensorTime = lastSensorTime;
    }
}
