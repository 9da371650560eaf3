package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.securitybody.ISecurityBodyComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;

import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device security component (closed SDK). It holds the app key and secret
 * that the host configures with setAppKey; it signs with HMAC-SHA1 under that secret (the
 * signature as hex text) and gives a device token and a security-body token derived from it.
 * Without a configured key every component call fails with a SecException.
 */
public class SecurityGuardManager {
    private static SecurityGuardManager instance;
    private static String appKey;
    private static String appSecret;
    private final String deviceToken = UUID.randomUUID().toString();

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context", 101);
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public static synchronized void setAppKey(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    static String hmacHex(String text) throws SecException {
        if (appSecret == null) {
            throw new SecException("no app key configured", 123);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new SecException(e.getMessage(), 199);
        }
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index, String authCode) throws SecException {
                if (appKey == null) {
                    throw new SecException("no app key configured", 123);
                }
                return appKey;
            }
        };
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return new ISecureSignatureComponent() {
            @Override
            public String signRequest(SecurityGuardParamContext param, String authCode) throws SecException {
                return hmacHex(param.paramMap.get("INPUT"));
            }
        };
    }

    public IUMIDComponent getUMIDComp() {
        return new IUMIDComponent() {
            @Override
            public boolean initUMIDSync(int env) {
                return true;
            }

            @Override
            public String getSecurityToken(int env) {
                return deviceToken;
            }
        };
    }

    public ISecurityBodyComponent getSecurityBodyComp() {
        return new ISecurityBodyComponent() {
            @Override
            public String getSecurityBodyDataEx(String time, String appKey, String authCode, java.util.Map extra, int flag, int env)
                    throws SecException {
                return hmacHex(deviceToken + ":" + extra);
            }
        };
    }
}
