/*
 * Handles broadcasts with action "com.mlive.id" by parsing their "msg" extra into a new GuardMsg
 * and passing it to GuardMsgDispatcher.dispatch. Intents that are null, carry another action or
 * have an empty message are ignored. Any throwable is logged through GuardLogger rather than
 * thrown out of onReceive.
 */
package com.mob.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mob.commons.GuardMsg;

public class MobGuardBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            if ("com.mlive.id".equals(intent.getAction())) {
                String msgStr = intent.getStringExtra("msg");
                if (TextUtils.isEmpty(msgStr)) {
                    return;
                }
                GuardMsg mNewGuardMsg = new GuardMsg();
                // The return value is ignored; the same new instance is passed as the target and
                // is the one dispatched below.
                mNewGuardMsg.toObj(msgStr, mNewGuardMsg);
                if (mNewGuardMsg != null) {
                    // Logging has its own try so that a failing toString cannot stop the dispatch.
                    try {
                        GuardLogger.getInstance().d("[Guard]{MobGuardBroadCastReceiver} onReceive is accept mNewGuardMsg is :" + mNewGuardMsg.toString());
                    } catch (Throwable ex) {
                        GuardLogger.getInstance().d(ex);
                    }
                    GuardMsgDispatcher.dispatch(mNewGuardMsg);
                }
            }
        } catch (Throwable t) {
            GuardLogger.getInstance().d(t);
        }
    }
}
