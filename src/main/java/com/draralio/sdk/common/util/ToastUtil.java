/*
 * Shows short toasts only on the main thread, with a non-null context, non-empty text, and an
 * Activity that isn't finishing. showToastOnUI moves background calls onto the UI thread.
 */
package com.draralio.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, int str) {
        show(context, context.getString(str));
    }

    public static void show(Context context, String str) {
        // Calls from other threads are dropped, not posted.
        if (context == null || !isMainThread() || TextUtils.isEmpty(str)) return;
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return 是否在主线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void showToastOnUI(final Activity activity, final String content) {
        // Checked here and again in show, since the activity may begin finishing before the
        // runnable runs.
        if (activity == null || TextUtils.isEmpty(content) || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity, content);
            }
        });
    }
}
