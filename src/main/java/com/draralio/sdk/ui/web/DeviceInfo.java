/*
 * Gathers a snapshot of device, network, screen and app identifiers into one serializable object.
 * JsBridge turns it into JSON for a web page. getInstance builds a new object on every call. Most
 * lookups run through fill, so one failing lookup leaves its fields at the default (null or 0) and
 * the rest are still read. The direct assignments sit only under the outer catch: an exception
 * there stops the fields after it, but the partly filled object is still returned.
 */
package com.draralio.sdk.ui.web;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSDigest;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.common.util.NFSDevice;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private String udid;        //String 设备id
    private String imei;        // String imei，机型标识
    private String imeimd5; // String imei的md5值
    private String mac;      // String mac地址
    private String adid;        // String Android ID
    private String brand;      // String 品牌
    private String model;     // String  型号
    /**
     * Filled from the detail network type's id. It stays 0 when that lookup throws.
     */
    private int nt;        // int  网络类型
    private int telecom;        // int  运营商
    private String os_ver;    // String 系统版本
    private String pkg_name; // String 包名
    private int w;    // int  手机宽度px
    private int h;  // int  手机高度px
    private String oaid;        //String oaid
    private String vaid;        //String vaid
    private String aaid;        //String aaid
    private String access_key;    //String 分配给第三方的AccessKey
    private String ver;  // String  版本


    public static DeviceInfo getInstance() {

        DeviceInfo devInfo = new DeviceInfo();
        try {

            fill(() -> devInfo.access_key = FSDevice.Client.getAccessKey());
            fill(() -> devInfo.udid = FSUdid.getInstance().get());
            // The digest is taken from the value just read in the same block. If reading it
            // throws, neither field is set. If only hashing throws, imei is kept.
            fill(() -> {
                devInfo.imei = FSDevice.Dev.getDeviceID(BaseApp.get());
                devInfo.imeimd5 = FSDigest.md5(devInfo.imei);
            });
            fill(() -> devInfo.mac = FSDevice.Wifi.getMacAddress(BaseApp.get()));
            fill(() -> devInfo.adid = FSDevice.OS.getAndroidID(BaseApp.get()));
            // Brand, model, OS version and package name are read outside fill. A failure here
            // lands in the outer catch and skips every later field.
            devInfo.brand = FSDevice.OS.getBrand();
            devInfo.model = FSDevice.OS.getModel();
            fill(() -> devInfo.nt = FSDevice.Network.getDetailType(BaseApp.get()).getId());
            fill(() -> devInfo.telecom = FSDevice.Network.getTelecom(BaseApp.get()));
            devInfo.os_ver = FSDevice.OS.getVersion();
            devInfo.pkg_name = BaseApp.get().getPackageName();
            fill(() -> devInfo.ver = FSDevice.ApplicationInfos.getCurrentVersionName(BaseApp.get()));
            // Width and height share one fill, so a failure on width also leaves height at 0.
            fill(() -> {
                devInfo.w = FSScreen.getScreenWidth(BaseApp.get());
                devInfo.h = FSScreen.getScreenHeight(BaseApp.get());
            });
            // Copied from static fields of NFSDevice as they stand at this moment, not looked up
            // again.
            devInfo.oaid = NFSDevice.OAID;
            devInfo.vaid = NFSDevice.VAID;
            devInfo.aaid = NFSDevice.AAID;

        } catch (Exception e) {
            FSLogcat.e("DeviceInfo", "device info error");
        }
        return devInfo;

    }

    // One field that cannot be read leaves the others filled.
    private static void fill(Runnable field) {
        try {
            field.run();
        } catch (Exception e) {
            FSLogcat.e("DeviceInfo", "device info error");
        }
    }

}
