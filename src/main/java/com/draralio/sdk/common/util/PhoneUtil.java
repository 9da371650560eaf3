package com.draralio.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PhoneUtil {

    /**
     * The app's icon as a bitmap.
     */
    public static Bitmap getBitmap(Context context) {
        try {
            Drawable d = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The application info inside an APK file (package name, label), or null when it cannot be read.
     */
    public static ApplicationInfo getAppInfoFromApk(Context context, String path) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (info == null) return null;
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            return info.applicationInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isRunningByPackageName(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null || packageName == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName != null && info.processName.startsWith(packageName)) return true;
        }
        return false;
    }
}
