// Stand-in for the hybrid-app engine's WeChat module helper: the WeChat app id is the string
// wx_app_id that the app ships (res/values/strings_login.xml).
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;

import net.sourceforge.gallarel.R;

public class Util {
    public static String getAppId(Context context) {
        return context.getString(R.string.wx_app_id);
    }
}
