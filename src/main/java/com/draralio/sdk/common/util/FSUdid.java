/*
 * Produces a per-device identifier and keeps it stable by storing it in shared preferences and in
 * a fixed-name file under three directories. init loads an existing value, with preferences taking
 * precedence over the files, and when none is found builds one from device identifiers hashed with
 * MD5, then writes it to every store. genType reports which source the current value came from and
 * resets to the file code once read. Until init succeeds, get returns the empty string.
 */
package com.draralio.sdk.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class FSUdid {
    /**
     * Created on the first getInstance call; the constructor is public, so other instances can
     * exist with their own state.
     */
    private static FSUdid instance = null;
    private String strUDID = null;
    /**
     * Holds one of the TYPE_ codes below, set by init and by generate.
     */
    private int genType;
    private SharedPreferences sp = null;

    private static final String PREF_FUDID = "hudid";
    private final String PERSIST_UDID_FILE = ".hudid";
    /**
     * The same string names both the preferences file and the key inside it.
     */
    private final String PERSIST_UDID_KEY = PREF_FUDID;
    /**
     * Each of the three directories receives a copy of the identifier file; loading reads them in
     * this order and takes the first non-empty one.
     */
    private String path1 = "/data/.howto/";
    private String path2 = "/sdcard/Android/obj/.howto/";
    private String path3 = "/sdcard/Android/data/.howto/";

    /**
     * Source codes reported by genType: file 0, IMEI 1, serial 2, MAC 3, random UUID 4.
     */
    private final int TYPE_FILE = 0;
    private final int TYPE_IMEI = 1;
    private final int TYPE_SERINO = 2;
    private final int TYPE_MAC = 3;
    private final int TYPE_UUDID = 4;

    public FSUdid() {
    }

    public static FSUdid getInstance() {
        if (instance == null)
            instance = new FSUdid();
        return instance;
    }

    @SuppressLint("InlinedApi")
    public void init(Context context) {
        // Work happens only while no identifier is held, so later calls keep the first one.
        if (strUDID == null) {
            try {
                // If this throws, sp stays null and only the files are read and written.
                sp = context.getSharedPreferences(PERSIST_UDID_KEY, Context.MODE_MULTI_PROCESS);
            } catch (Exception e) {
            }
            try {
                strUDID = load();
                // The file code is set first and is replaced only when generate runs.
                genType = TYPE_FILE;
                // A null load means no store had a value, so a fresh identifier is generated and
                // written to preferences and all three files; if an exception escapes, strUDID may
                // stay null and a later init tries again.
                if (strUDID == null) {
                    strUDID = generate(context);
                    persist(strUDID);
                }
            } catch (Exception e) {
            }
        }
    }

    /***
     * 获取udid
     *
     * @return
     */
    public String get() {
        String udid = "";
        if (strUDID != null)
            udid = strUDID;
        return udid;
    }

    /***
     * 获取生成方式
     *
     * @return
     */
    public String genType() {
        // Reading the type resets it to TYPE_FILE, so only the first call after a generation
        // reports the real source.
        String genStr = String.valueOf(genType);
        genType = TYPE_FILE;
        return genStr;
    }

    /***
     * 生成udid
     *
     * @param context
     * @return
     */
    public String generate(Context context) {
        String value = "";
        // A null context returns the empty string without touching genType.
        if (context != null) {
            // Sources are tried in turn until one gives a non-empty value, and genType tracks the
            // last one tried; up to API 23 the order is IMEI, MAC, serial.
            if (Build.VERSION.SDK_INT < 23) {// Android 6.0 以前
                value = FSDevice.Dev.getDeviceID(context);
                genType = TYPE_IMEI;
                if (TextUtils.isEmpty(value)) {// IMEI为空
                    value = FSDevice.Wifi.getMacAddress(context);
                    genType = TYPE_MAC;
                    if (TextUtils.isEmpty(value)) {// MAC为空
                        value = FSDevice.Dev.getSerialNum();
                        genType = TYPE_SERINO;
                    }

                }
            } else if (Build.VERSION.SDK_INT == 23) {// Android 6.0

                value = FSDevice.Dev.getDeviceID(context);

                genType = TYPE_IMEI;
                if (TextUtils.isEmpty(value)) {// IMEI为空
                    value = FSDevice.Wifi.getMacAddress(context);
                    genType = TYPE_MAC;
                    if (TextUtils.isEmpty(value)) {// MAC为空
                        value = FSDevice.Dev.getSerialNum();
                        genType = TYPE_SERINO;
                    }

                }
            } else {// Android 6.0 以上，MAC 最后尝试
                // Above API 23 the serial number is tried before the MAC address.
                value = FSDevice.Dev.getDeviceID(context);
                genType = TYPE_IMEI;
                if (TextUtils.isEmpty(value)) {// IMEI为空
                    value = FSDevice.Dev.getSerialNum();
                    genType = TYPE_SERINO;
                    if (TextUtils.isEmpty(value)) {// Serino为空
                        value = FSDevice.Wifi.getMacAddress(context);
                        genType = TYPE_MAC;
                    }
                }
            }
            // A random UUID differs on every generation, so only persistence keeps this case
            // stable.
            if (TextUtils.isEmpty(value)) {// 都为空时使用随机UUID
                value = UUID.randomUUID().toString();
                genType = TYPE_UUDID;
            }
            String brand = FSDevice.OS.getBrand();
            String model = FSDevice.OS.getModel();
            String androidId = FSDevice.OS.getAndroidID(context);
            String aid = NFSDevice.OAID;
            // The chosen value is joined with brand, model, Android ID and NFSDevice.OAID and
            // hashed; any null part is inserted as the text null.
            String originValue = brand + model + androidId + value + aid;
            // If hashing throws, the result is the empty string.
            value = "";
            try {
                value = FSDigest.md5(originValue);
            } catch (Exception e) {
            }
        }
        return value;
    }

    private String load() {
        String fudid = null;
        try {
            String fudidP = loadFromPreference();
            String fudidF = loadFromPersistFiles();
            // Preferences win: a preference value is copied out to all three files, while a value
            // found only in files is copied back into preferences, so both stores end up holding
            // one identifier.
            if (!TextUtils.isEmpty(fudidP)) {
                persistToOtherFiles(fudidP);
                fudid = fudidP;
            } else if (!TextUtils.isEmpty(fudidF)) {
                persistToPreference(fudidF);
                fudid = fudidF;
            }
        } catch (Exception e) {
        }
        return fudid;
    }

    private String loadFromPreference() {
        String fudid = null;
        try {
            // With sp null the NullPointerException is swallowed and null is returned.
            fudid = sp.getString(PERSIST_UDID_KEY, null);
        } catch (Exception e) {
        }
        return fudid;
    }

    private String loadFromPersistFiles() {
        String fudidO = null;

        fudidO = loadFromOtherFile();
        // Maps an empty result to null.
        if (TextUtils.isEmpty(fudidO)) {
            fudidO = null;
        }
        return fudidO;
    }

    private String loadFromOtherFile() {
        String result = "";
        String content = "";
        try {
            // Each directory is tried in order; a read error or empty content moves on to the
            // next, and if none has content the empty string is returned.
            content = FSFile.read(new File(path1 + PERSIST_UDID_FILE));
            if (!TextUtils.isEmpty(content)) {
                result = content;
                return result;
            }
        } catch (Exception e) {
        }
        try {
            content = FSFile.read(new File(path2 + PERSIST_UDID_FILE));
            if (!TextUtils.isEmpty(content)) {
                result = content;
                return result;
            }
        } catch (Exception e) {
        }

        try {
            content = FSFile.read(new File(path3 + PERSIST_UDID_FILE));
            if (!TextUtils.isEmpty(content)) {
                result = content;
                return result;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private void persist(String udid) {
        persistToPreference(udid);
        persistToOtherFiles(udid);
    }

    /**
     * Each directory is written in its own try block, so a failure in one does not stop the
     * others.
     */
    private void persistToOtherFiles(String udid) {
        try {
            File f = new File(path1);
            // mkdirs creates missing parent directories; a failure shows up only as the exception
            // caught around the write.
            f.mkdirs();
            FSFile.write(new File(path1 + PERSIST_UDID_FILE), udid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File f = new File(path2);
            f.mkdirs();
            FSFile.write(new File(path2 + PERSIST_UDID_FILE), udid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File f = new File(path3);
            f.mkdirs();
            FSFile.write(new File(path3 + PERSIST_UDID_FILE), udid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void persistToPreference(String udid) {
        if (sp != null) {
            try {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(PERSIST_UDID_KEY, udid);
                // commit writes synchronously before returning.
                edit.commit();
            } catch (Exception e) {
            }
        }
    }
}
