/*
 * Obtains OAID, VAID and AAID through the mdid SDK and keeps them in public static fields and in a
 * preferences file named by mode. initAID proceeds only when both the supplierconfig.json asset
 * and the SDK class exist. It then creates the singleton and loads any saved ids. When all three
 * are empty it starts the SDK, whose IDListener callback saves and publishes the ids. getInstance
 * returns null until that branch runs.
 */
package com.draralio.sdk.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.io.IOException;

public class NFSDevice {
    private static final String TAG = "NFSDevice";

    private Application application;
    private static NFSDevice instance;
    public static NFSDevice getInstance() {
        return instance;
    }

    /**
     * Set later by IDListener, so reads soon after initAID may still see empty strings.
     */
    public static String OAID = "";
    public static String VAID = "";
    public static String AAID = "";
    private static boolean hasAIDSDK = false;
    private static boolean hasAsset = false;
    private static String mode = "AID";

    public static void initAID(Application cxt) {
        try {
            String[] paths = cxt.getAssets().list("");
            // Only the asset root is listed, so a config file in a subfolder is not found.
            for (int i = 0; i < paths.length; i++) {
                if (paths[i].equals("supplierconfig.json")){
                    hasAsset = true;
                    break;
                }
            }
        } catch (IOException e) {
            hasAsset = false;
        }
        try {
            // Probes by name so an app built without the SDK skips setup instead of failing at the
            // MdidSdkHelper call.
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            hasAIDSDK = true;
        }catch (Throwable e){
            hasAIDSDK = false;
        }

        if (hasAsset && hasAIDSDK) {
            if (instance == null) {
                instance = new NFSDevice();
                instance.application = cxt;
            }

            SharedPreferences preferences = cxt.getSharedPreferences(mode, Context.MODE_MULTI_PROCESS);
            OAID = preferences.getString("OAID", "");
            VAID = preferences.getString("VAID", "");
            AAID = preferences.getString("AAID", "");

            if (TextUtils.isEmpty(OAID) && TextUtils.isEmpty(VAID) && TextUtils.isEmpty(AAID)) {
                instance.getDeviceIds(cxt);
            }
            instance.application = cxt;

        }else {
            Log.w(TAG, "没有配置移动联盟sdk");
        }
    }

    private NFSDevice() {

    }

    /**
     * Only logs the result code: each listed code gets its own message, while other codes and
     * exceptions pass silently.
     */
    private void getDeviceIds(Context cxt) {
        try {
            int nres = CallFromReflect(cxt);
            if (nres == 1008614) {
                FSLogcat.d(TAG, "*AID异步获取中");
            } else if (nres == 1008613) {
                FSLogcat.w(TAG, "*AID配置文件错误");
            } else if (nres == 1008611) {
                FSLogcat.w(TAG, "*AID不支持该厂商");
            } else if (nres == 1008612) {
                FSLogcat.w(TAG, "*AID不支持该设备");
            } else if (nres == 1008615) {
                FSLogcat.w(TAG, "*AID调用出错");
            }
        } catch (Exception ex) {

        }
    }

    private int CallFromReflect(Context cxt) {
        // Kept when InitSdk throws, which getDeviceIds then logs as a warning.
        int code = 1008612;
        try {
            code = MdidSdkHelper.InitSdk(cxt, FSLogcat.DEBUG, new IDListener());
        } catch (Exception ex) {

        }
        return code;
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, new IDListener());
    }

    public class IDListener implements IIdentifierListener {
        /**
         * Uses instance.application, so initAID must have set the singleton. The ids are committed
         * before the static fields change, and a null supplier changes nothing.
         */
        @Override
        public void OnSupport(boolean isSupport, IdSupplier _supplier) {
            if (_supplier != null) {
                String oaid = _supplier.getOAID();
                String vaid = _supplier.getVAID();
                String aaid = _supplier.getAAID();

                SharedPreferences.Editor editor = instance.application.getSharedPreferences(mode, Context.MODE_MULTI_PROCESS).edit();
                editor.putString("OAID", oaid);
                editor.putString("VAID", vaid);
                editor.putString("AAID", aaid);
                editor.commit();

                OAID = oaid;
                VAID = vaid;
                AAID = aaid;
            }
        }
    }
}
