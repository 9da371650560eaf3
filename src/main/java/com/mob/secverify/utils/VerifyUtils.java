package com.mob.secverify.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.exception.VerifyException;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class VerifyUtils {
    private static final List<String> CMCC = Arrays.asList("46000", "46002", "46004", "46007", "46008");
    private static final List<String> CUCC = Arrays.asList("46001", "46006", "46009");
    private static final List<String> CTCC = Arrays.asList("46003", "46005", "46011");
    private static final String OPERATOR_SDK = "operator.OperatorSdk";

    /**
     * -1 no SIM, -2 cellular data off, 1 CMCC, 2 CUCC, 3 CTCC, 0 any other operator.
     */
    public static int getOperatorType() {
        Context context = MobSDK.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return -1;
        }
        if (Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 0) {
            return -2;
        }
        String simOperator = tm.getSimOperator();
        return CMCC.contains(simOperator) ? 1 : CUCC.contains(simOperator) ? 2 : CTCC.contains(simOperator) ? 3 : 0;
    }

    /**
     * Index 0 CTCC, 1 CUCC, 2 CMCC; 1 when that operator's SDK is not in the app.
     */
    public static int[] getUnavailableOperatorSdks() {
        int unavailable;
        try {
            Class.forName(OPERATOR_SDK);
            unavailable = 0;
        } catch (ClassNotFoundException e) {
            unavailable = 1;
        }
        return new int[]{unavailable, unavailable, unavailable};
    }

    public static String getCurrentOperator() {
        switch (getOperatorType()) {
            case 1:
                return "CMCC";
            case 2:
                return "CUCC";
            case 3:
                return "CTCC";
            default:
                return "UNKNOWN";
        }
    }

    public static String getErrorCode(VerifyException e) {
        return String.valueOf(e.getCode());
    }

    public static String getErrorMessage(VerifyException e) {
        return e.getMessage();
    }

    public static String formatError(VerifyException e) {
        return e.toString();
    }

    public static boolean isTokenError(int code) {
        return code == HttpURLConnection.HTTP_UNAUTHORIZED;
    }
}
