/*
 * Starts an authentication activity and relays its broadcast results to the caller's AuthCallback.
 * handle registers a receiver for an action unique to this processor instance, stores the
 * AuthContext in a static map under the activity's class name, and launches that activity with the
 * action as an extra. The activity later removes the context from the map and broadcasts results
 * on that action, which the inner receiver dispatches by callback type.
 */
package com.alibaba.security.biometrics.auth.processor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.AuthHandler;
import com.alibaba.security.biometrics.broadcast.BroadcastHelper;
import com.alibaba.security.biometrics.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public class AuthActivityProcessor extends AuthHandler {

    /**
     * Shared by all processors and activities and created on the first put. It holds one context
     * per activity class name, so a second put before the activity reads it replaces the first.
     */
    protected static ConcurrentHashMap<String, AuthContext> authContextMap;

    protected String processorAction;

    protected String activityClassName;

    protected AuthBroadCastReceiver resultReceiver;

    public AuthActivityProcessor() {
        // Class name plus creation time, e.g. a class P built at 1000 ms gives the action P.1000;
        // it serves both as the receiver's filter and as the K_PROCESSOR_NAME extra.
        processorAction = getClass().getName() + "." + System.currentTimeMillis();
    }

    public static AuthContext removeAuthContext(String activityName) {
        if (authContextMap != null) {
            AuthContext ctx = authContextMap.remove(activityName);
            LogUtil.d("removeAuthContext return remove,ctx=" + ctx);
            return ctx;
        } else {
            LogUtil.d("removeAuthContext authContextMap is null");
        }
        return null;
    }

    public static void putAuthContext(String activityName, AuthContext ctx) {
        LogUtil.d("putAuthContext key=" + activityName);
        if (authContextMap == null) {
            authContextMap = new ConcurrentHashMap<>();
        }
        authContextMap.put(activityName, ctx);
    }

    @Override
    protected boolean handle(AuthContext authContext) {
        // Registered when no receiver is pending and released once an error result ends the
        // session. A success keeps it, since detection may restart and report again.
        if (resultReceiver == null) {
            resultReceiver = new AuthBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter(processorAction);
            BroadcastHelper.getInstance(authContext.getContext().getApplicationContext()).registerReceiver(resultReceiver, intentFilter);
        }

        authContext.setActualProcessor(this);

        Intent intent = new Intent();
        intent.setClassName(authContext.getContext(), activityClassName);
        // Lets the launch succeed from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("K_PROCESSOR_NAME", processorAction);

        // Stored before the launch so the activity's onCreate can remove it.
        putAuthContext(activityClassName, authContext);

        getAuthContext().startActivity(intent);
        return true;
    }

    public class AuthBroadCastReceiver extends BroadcastReceiver {

        /**
         * Unregisters this receiver, and clears the field only while it still points here, so a
         * newer registration is kept.
         */
        private void release(Context context) {
            BroadcastHelper.getInstance(context.getApplicationContext()).unregisterReceiver(this);
            if (resultReceiver == this) {
                resultReceiver = null;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            if (authContext != null) {
                if (authContext.getContext() != null) {
                    BroadcastHelper.getInstance(authContext.getContext().getApplicationContext()).unregisterReceiver(this);
                }
            }
            super.finalize();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are dropped when no callback is set. A bundle without K_CALLBACK_TYPE counts
            // as success, and types other than 1, 2 and 3 are ignored.
            AuthContext.AuthCallback authCallback = authContext.getAuthCallback();
            if (authCallback == null) {
                return;
            }
            if (intent.hasExtra("K_CALLBACK_RESULTDATA")) {
                Bundle result = intent.getBundleExtra("K_CALLBACK_RESULTDATA");
                int resultCallbackType = result.getInt("K_CALLBACK_TYPE", 1);
                switch (resultCallbackType) {
                    case 1:
                        authContext.getAuthCallback().onSuccess(getAuthContext(), result);
                        break;
                    case 2:
                        int errorCode = result != null ? result.getInt("K_CALLBACK_ERRORCODE", -1)
                                : -1;
                        // Released before onError so that a later handle call registers a fresh
                        // receiver.
                        release(context);
                        authContext.getAuthCallback().onError(getAuthContext(), errorCode, result);
                        break;
                    case 3:
                        String message = result != null ? result.getString("K_CALLBACK_MESSAGE", null)
                                : null;
                        authContext.getAuthCallback().onMessage(getAuthContext(), message, result);
                        break;
                }
            }
        }
    }

}
