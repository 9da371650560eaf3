package com.draralio.sdk.ui.ad.request.mt;

import android.net.wifi.WifiInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.entity.LocationInfo;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSDigest;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.FSString;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.common.util.LocationUtil;
import com.draralio.sdk.common.util.NFSDevice;
import com.draralio.sdk.ui.ad.entity.AdEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MTAdRequestHelper {
    /**
     * Builds the query map for one ad request. pid is put last, so it overrides any pid key in the
     * base map.
     */
    public static Map<String, String> getRequestParam(AdEntity ad) {
        Map<String, String> map = new HashMap<>();
        map.putAll(createBaseParam(ad));
        map.put("pid", String.valueOf(ad.getAdSlotId()));
        return map;
    }

    private static Map<String, String> createBaseParam(AdEntity ad) {
        Map<String, String> map = new HashMap<>();
        map.put("of", "5");

        String deviceId = FSDevice.Dev.getDeviceID(BaseApp.get());
        if(!TextUtils.isEmpty(deviceId)) {
            // Both imei and imeimd5 use the upper-cased id, so the hash always matches the sent
            // value. Both are left out when no id is available.
            map.put("imei", deviceId.toUpperCase());
            map.put("imeimd5", FSDigest.md5(deviceId.toUpperCase()));
        }
        String macAddress = FSDevice.Wifi.getMacAddress(BaseApp.get());
        if(!TextUtils.isEmpty(macAddress)) {
            String mac = macAddress.toUpperCase();
            mac = FSString.getFormatedMac(mac);
            map.put("mac", mac);
        }
        map.put("adid", FSDevice.OS.getAndroidID(BaseApp.get()));
        map.put("t1","1");
        map.put("t2","2");
        map.put("t3", FSDevice.ApplicationInfos.getPackageName(BaseApp.get()));
        try {
            // The app name is URL-encoded as UTF-8. The catch never fires, because every Java
            // platform supports UTF-8.
            map.put("t4", URLEncoder.encode(FSDevice.Client.getAppName(BaseApp.get()),"UTF-8"));
        } catch (UnsupportedEncodingException ignored) { }
        map.put("t5",String.valueOf(FSDevice.Wifi.getConnectType(BaseApp.get())));
        map.put("t8",String.valueOf(FSScreen.getScreenWidth(BaseApp.get())));
        map.put("t9",String.valueOf(FSScreen.getScreenHeight(BaseApp.get())));
        map.put("t10",FSDevice.Wifi.getUserAgent(BaseApp.get()));
        map.put("t11",String.valueOf(FSDevice.Network.getTelecom(BaseApp.get())));
        map.put("t12",FSDevice.OS.getBrand());
        map.put("t13",FSDevice.OS.getModel());
        map.put("t14",FSDevice.OS.getVersion());
        map.put("t15",""+FSDevice.ApplicationInfos.getCurrentVersionName(BaseApp.get()));
        map.put("t16",""+FSScreen.getScreenDensity(BaseApp.get()));

        // A goods id that is null or only one character long is not copied, so yl_goods stays
        // null.
        Ed ed = Ed.get(ad.getReqId());
        if (ad.getGoods_id() != null && ad.getGoods_id().length() > 1) {
            ed.setGoods_id(ad.getGoods_id());
        }

        // Ed is sent as one JSON string under "ed". Gson uses field names, so the key is yl_goods,
        // and null fields are left out.
        map.put("ed", new Gson().toJson(ed));
        return map;
    }


    /**
     * Extra device data for the ed parameter; the field names are the JSON keys.
     */
    public static class Ed {

        private String sdk_ver;

        public String getSdk_ver() {
            return sdk_ver;
        }

        public void setSdk_ver(String sdk_ver) {
            this.sdk_ver = sdk_ver;
        }

        /**
         * Fills a new Ed for one request. Any exception stops the filling, but the Ed is still
         * returned. Fields after the failing call keep null, 0 or 0.0, so step order decides which
         * fields survive; sdk_ver is set last.
         */
        public static Ed get(String requestId) {
            Ed ed = new Ed();
            try {
                ed.setYl_udid(FSUdid.getInstance().get());
                ed.setYl_ak(FSDevice.Client.getAccessKey());
                ed.setOaid(NFSDevice.OAID);
                ed.setYl_reqid(requestId);
                LocationInfo info = LocationUtil.getLastLocation(BaseApp.get());
                // If info or its location is null, every field below is skipped.
                ed.setLat(info.getLocation().getLat());
                ed.setLon(info.getLocation().getLng());
                ed.setImsi(FSDevice.Dev.getIMSI(BaseApp.get()));
                // Wall-clock time minus uptime estimates boot time in ms: now 10,000,000 minus
                // uptime 4,000,000 gives 6,000,000. Uptime pauses in deep sleep, so the estimate
                // lands later than the real boot.
                ed.setKst(System.currentTimeMillis() - SystemClock.uptimeMillis());
                WifiInfo wifiInfo = FSDevice.Wifi.getWifiInfo(BaseApp.get());
                if(wifiInfo != null) {
                    // Android wraps a UTF-8 SSID in double quotes; they are stripped so only the
                    // name is sent.
                    ed.setSsid(wifiInfo.getSSID().replace("\"",""));
                    ed.setBssid(wifiInfo.getBSSID());
                }
                // Sent as 1 or 0 rather than a boolean.
                ed.setJb(FSDevice.Dev.isRoot() ? 1 : 0);
                ed.setIccid(FSDevice.Dev.getSimID(BaseApp.get()));
                ed.setDso(FSScreen.getScreenOrizanter(BaseApp.get()));
                ed.setIpv6(FSDevice.Network.getIPV6Address());
                ed.setMcc(FSDevice.Network.getCountryZipCode(BaseApp.get()));
                ed.setCity(info.getCity());
                ed.setCountry(info.getCountry());
                ed.setSdk_ver("2.0.0.12.02");
            } catch (Exception ignored) {
            }

            return ed;
        }

        private String yl_ak;

        private String yl_udid;

        private String oaid;

        private double lat;

        private double lon;

        private String imsi;

        private long kst;

        private String ssid;

        private String bssid;

        private int jb;

        private String iccid;

        private int dso;

        private String ipv6;

        private String mcc;

        private String country;
        private String city;

        private String yl_reqid;

        private String yl_goods;

        public String getYl_ak() {
            return yl_ak;
        }

        public void setYl_ak(String yl_ak) {
            this.yl_ak = yl_ak;
        }

        public String getYl_udid() {
            return yl_udid;
        }

        public void setYl_udid(String yl_udid) {
            this.yl_udid = yl_udid;
        }

        public String getOaid() {
            return oaid;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public String getImsi() {
            return imsi;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public long getKst() {
            return kst;
        }

        public void setKst(long kst) {
            this.kst = kst;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public int getJb() {
            return jb;
        }

        public void setJb(int jb) {
            this.jb = jb;
        }

        public String getIccid() {
            return iccid;
        }

        public void setIccid(String iccid) {
            this.iccid = iccid;
        }

        public int getDso() {
            return dso;
        }

        public void setDso(int dso) {
            this.dso = dso;
        }

        public String getIpv6() {
            return ipv6;
        }

        public void setIpv6(String ipv6) {
            this.ipv6 = ipv6;
        }

        public String getMcc() {
            return mcc;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getYl_reqid() {
            return yl_reqid;
        }

        public void setYl_reqid(String yl_reqid) {
            this.yl_reqid = yl_reqid;
        }

        public String getGoods_id() {
            return yl_goods;
        }

        public void setGoods_id(String goods_id) {
            this.yl_goods = goods_id;
        }
    }

}
