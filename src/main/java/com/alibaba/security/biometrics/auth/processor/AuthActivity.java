/*
 * Hosts an authentication screen that takes over an AuthContext from the launching processor and
 * reports the outcome back by broadcast. onCreate reads the broadcast action from the
 * K_PROCESSOR_NAME extra, removes the context from AuthActivityProcessor's shared map under this
 * activity's class name, and starts a background handler thread. onResult builds a result bundle
 * from the FaceContext singleton, reports an event and passes the bundle to sendResultBroadcast,
 * which posts delivery to that thread. onCreate must run before any result is sent, because the
 * handler it creates is used without a null check.
 */
package com.alibaba.security.biometrics.auth.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.broadcast.BroadcastHelper;
import com.alibaba.security.biometrics.face.auth.FaceContext;
import com.alibaba.security.biometrics.face.auth.countdown.ErrorReporter;
import com.alibaba.security.biometrics.util.LogUtil;

public class AuthActivity extends Activity implements ProcessorListener {

    /**
     * Created in onCreate; every result broadcast runs on this thread rather than on the caller's.
     */
    protected Handler handler;
    protected HandlerThread handlerThread;

    protected AuthContext authContext;

    protected BroadcastHelper broadcastHelper;

    protected String processorName;

    protected Bundle getAuthParams() {
        if (authContext != null) {
            return authContext.getAuthParams();
        } else {
            return null;
        }
    }

    /**
     * Does nothing when no AuthContext was handed over. Otherwise the intent's action is
     * processorName, which equals the filter the processor registered, and the bundle travels
     * under K_CALLBACK_RESULTDATA. Any error while sending is reported and logged, not thrown.
     */
    public void sendResultBroadcast(final Bundle result) {
        if (authContext != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Intent intent = new Intent(processorName);
                        if (result != null) {
                            intent.putExtra("K_CALLBACK_RESULTDATA", result);
                        }
                        if (broadcastHelper == null) {
                            // Created lazily on the handler thread on first use and reused
                            // afterwards.
                            broadcastHelper = BroadcastHelper.getInstance(getApplicationContext());
                        }
                        boolean sent = broadcastHelper.sendBroadcast(intent);
                        // Falls back to a context broadcast limited to this app's package when
                        // the helper reports it could not send.
                        if (!sent) {
                            intent.setPackage(authContext.getContext().getPackageName());
                            authContext.getContext().sendBroadcast(intent);
                        }
                    } catch (Throwable t) {
                        ErrorReporter.getInstance().reportError(t);
                        LogUtil.e("sendResponse:" + t.getMessage());
                    }
                }
            });
        }
    }

    public void sendResult(int r) {
        onResult(r);
    }

    @Override
    public void onResult(int r) {
        // Callback type 1 marks success and type 2 marks an error with r as its code; the
        // processor's receiver switches on this value. The same event id is reported in both
        // branches, differing only in succ.
        try {
            Bundle extras = new Bundle();

            if (FaceContext.getInstance().getResultBundle() != null) {
                extras.putAll(FaceContext.getInstance().getResultBundle());
            }

            // Example: r = 0 gives K_CALLBACK_TYPE 1 and succ 1, while r = 5 gives type 2,
            // K_CALLBACK_ERRORCODE 5 and succ 0.
            if (r == 0) {
                extras.putInt("K_CALLBACK_TYPE", 1);

                Bundle ctBundle = new Bundle();
                ctBundle.putInt("succ", 1);
                ctBundle.putInt("reason", r);
                ctBundle.putInt("retry_tt", FaceContext.getInstance().getActionCount());
                //日志  10031  livediness成功/失败
                ErrorReporter.getInstance().reportEvent("10031", ctBundle);

            } else {
                extras.putInt("K_CALLBACK_TYPE", 2);
                extras.putInt("K_CALLBACK_ERRORCODE", r);
                //日志  10031  livediness成功/失败
                Bundle ctBundle = new Bundle();
                ctBundle.putInt("succ", 0);
                ctBundle.putInt("reason", r);
                ctBundle.putInt("retry_tt", FaceContext.getInstance().getActionCount());
                ErrorReporter.getInstance().reportEvent("10031", ctBundle);
            }

            // One timestamp is shared by the liveness and action results so both record the same
            // end time. When the liveness result is missing, the action result is left untouched
            // too and no K_RESULT_DATA or retry count is added.
            long et = System.currentTimeMillis();
            if (FaceContext.getInstance().getLivenessResult() != null) {
                FaceContext.getInstance().getLivenessResult().setEt(et);
                FaceContext.getInstance().getLivenessResult().setR(r);
                FaceContext.getInstance().getLivenessResult().setRt(FaceContext.getInstance().getActionCount());
                if (FaceContext.getInstance().getActionResult() != null) {
                    FaceContext.getInstance().getActionResult().setEt(et);
                    FaceContext.getInstance().getActionResult().setR(r);
                }
                extras.putSerializable("K_RESULT_DATA", FaceContext.getInstance().getLivenessResult());
                extras.putInt("K_RESULT_RETRYTIMES", FaceContext.getInstance().getActionCount());
            } else {
                LogUtil.e("sendResponse FaceContext.i().getLivenessResult() is null");
            }

            // Merged a second time so that any keys the shared result bundle carries override
            // values set above, including the callback type.
            if (FaceContext.getInstance().getResultBundle() != null) {
                extras.putAll(FaceContext.getInstance().getResultBundle());
            }

            //离开authcontext  去跟踪log
            FaceContext.getInstance().getTracker().logStep(7);

            sendResultBroadcast(extras);

        } catch (Throwable t) {
            ErrorReporter.getInstance().reportError(t);
            LogUtil.e("sendResponse error" + t.getMessage());
        } finally {
            // Only an error closes the screen; after a success it stays open.
            if (r != 0) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        FaceContext.getInstance().setStepIndex(display.getWidth());
        FaceContext.getInstance().setTimeout(display.getHeight());

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (getIntent() != null && getIntent().getExtras() != null) {
            processorName = getIntent().getExtras().getString("K_PROCESSOR_NAME");
        }

        // The handoff is one-shot: the processor stored the context under the launched class name,
        // so this must be that exact class, and a second instance finds nothing and never
        // broadcasts.
        authContext = AuthActivityProcessor.removeAuthContext(this.getClass().getName());

        handlerThread = new HandlerThread("AuthActivity");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerThread != null) {
            // quitSafely still runs messages that are already due, so a result posted just before
            // destruction is still sent.
            handlerThread.quitSafely();
        }
    }

}
