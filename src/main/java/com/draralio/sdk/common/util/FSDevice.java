package com.draralio.sdk.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device, network and client facts that the SDK sends with its requests. Every getter answers ""
 * (or the "unknown" value) where the system refuses, e.g. without a permission.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class FSDevice {

    public static class Network {

        /**
         * Connection types; getId is the number sent to servers.
         */
        public enum Type {
            NONE(0), WIFI(1), MOBILE_2G(2), MOBILE_3G(3), MOBILE_4G(4), MOBILE(5);

            private final int id;

            Type(int id) {
                this.id = id;
            }

            public int getId() {
                return id;
            }
        }

        public static NetworkInfo getCurrentActiveNetwork(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        }

        public static boolean isAvailable(Context context) {
            try {
                NetworkInfo info = getCurrentActiveNetwork(context);
                return info != null && info.isAvailable();
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * NONE, WIFI or MOBILE.
         */
        public static Type getType(Context context) {
            Type type = getDetailType(context);
            return type == Type.NONE || type == Type.WIFI ? type : Type.MOBILE;
        }

        /**
         * Like getType, with the mobile generation where it is known.
         */
        public static Type getDetailType(Context context) {
            NetworkInfo info = isAvailable(context) ? getCurrentActiveNetwork(context) : null;
            if (info == null) return Type.NONE;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return Type.WIFI;
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return Type.MOBILE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return Type.MOBILE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return Type.MOBILE_4G;
                default:
                    return Type.MOBILE;
            }
        }

        /**
         * The SIM's carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none.
         */
        public static int getTelecom(Context context) {
            String op = operator(context);
            if (op.matches("4600[027]")) return 1;
            if (op.matches("4600[16]")) return 2;
            if (op.matches("4600[35]|46011")) return 3;
            return 0;
        }

        /**
         * The mobile country code of the SIM's operator, e.g. "460".
         */
        public static String getCountryZipCode(Context context) {
            String op = operator(context);
            return op.length() >= 3 ? op.substring(0, 3) : "";
        }

        public static String getIPV6Address() {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (address instanceof Inet6Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                            String host = address.getHostAddress();
                            int scope = host.indexOf('%');
                            return scope < 0 ? host : host.substring(0, scope);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return "";
        }

        private static String operator(Context context) {
            try {
                String op = telephony(context).getSimOperator();
                return op == null ? "" : op;
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static class Client {
        /**
         * The access key that YLInit saved.
         */
        public static String getAccessKey() {
            return Preference.instance().getString(Item.PREF_ACCESS_KEY);
        }

        public static String getAccessToken() {
            return Preference.instance().getString(Item.PREF_ACCESS_TOKEN);
        }

        public static String getAppName(Context context) {
            try {
                return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static class OS {
        public static String getAndroidID(Context context) {
            try {
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return id == null ? "" : id;
            } catch (Exception e) {
                return "";
            }
        }

        public static String getBrand() {
            return Build.BRAND;
        }

        public static String getModel() {
            return Build.MODEL;
        }

        public static String getVersion() {
            return Build.VERSION.RELEASE;
        }
    }

    public static class Dev {
        public static String getDeviceID(Context context) {
            try {
                String id = telephony(context).getDeviceId();
                return id == null ? "" : id;
            } catch (Exception e) {
                return "";
            }
        }

        public static String getIMSI(Context context) {
            try {
                String id = telephony(context).getSubscriberId();
                return id == null ? "" : id;
            } catch (Exception e) {
                return "";
            }
        }

        public static String getSimID(Context context) {
            try {
                String id = telephony(context).getSimSerialNumber();
                return id == null ? "" : id;
            } catch (Exception e) {
                return "";
            }
        }

        public static String getSerialNum() {
            String serial = Build.SERIAL;
            return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
        }

        /**
         * True when an su binary is found in the usual places.
         */
        public static boolean isRoot() {
            for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/"}) {
                if (new File(dir + "su").exists()) return true;
            }
            return false;
        }
    }

    public static class Wifi {
        public static String getMacAddress(Context context) {
            try {
                NetworkInterface ni = NetworkInterface.getByName("wlan0");
                byte[] mac = ni == null ? null : ni.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                return sb.toString();
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * The id of Network.getDetailType.
         */
        public static int getConnectType(Context context) {
            return Network.getDetailType(context).getId();
        }

        public static String getUserAgent(Context context) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                String agent = System.getProperty("http.agent");
                return agent == null ? "" : agent;
            }
        }

        public static WifiInfo getWifiInfo(Context context) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return wm == null ? null : wm.getConnectionInfo();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class ApplicationInfos {
        public static String getCurrentVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }

        public static String getPackageName(Context context) {
            return context == null ? "" : context.getPackageName();
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
