package me.nereo.multi_image_selector.utils;

import android.content.Context;

/**
 * Looks the picker's resources up by name in the host app's package, so the picker needs no R
 * class of its own. A missing name gives 0.
 */
public class ResUtils {

    private static final ResUtils sInstance = new ResUtils();

    public static ResUtils getInstance() {
        return sInstance;
    }

    public int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
