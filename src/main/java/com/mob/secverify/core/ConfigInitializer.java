/*
 * Supplies the SDK's server config through a three-level lookup: the in-memory field, then the
 * disk copy in CacheStore, then an init request through VerifyRequester. The eager singleton holds
 * the one config field that every caller shares. A server fetch stores the result in memory and on
 * disk before the callback receives it, so later getConfig calls are answered without the network.
 * The server path answers asynchronously, while the two cache paths call back before getConfig
 * returns.
 */
package com.mob.secverify.core;

import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.utils.CacheStore;

import java.util.HashMap;

/**
 * <p>
 * call ConfigInitializer instance to get config or recover saved config.
 * </p>
 */
public class ConfigInitializer {
    /**
     * Null until a cache read or a fetch succeeds. Once set, it answers every getConfig call, and
     * nothing in this class clears it.
     */
    private HashMap config;
    private static ConfigInitializer instance = new ConfigInitializer();


    private ConfigInitializer() {
    }

    public static ConfigInitializer getInstance() {
        return instance;
    }

    /**
     * Fetches the config from the server and caches it.
     */
    public void fetchServerConfig(final InternalCallback<HashMap> callback) {
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "ConfigInitializer", "initServerConfig", "Obtain config from server");
        new VerifyRequester().initSdk(new InternalCallback() {
            @Override
            public void onSuccess(Object info) {
                // The raw callback receives Object, so this cast relies on initSdk delivering a
                // HashMap.
                saveConfig((HashMap) info);
            }

            // Memory and disk are updated before the caller is notified, so code run inside the
            // callback already sees the cached config.
            void saveConfig(HashMap info) {
                config = info;
                CacheStore.saveConfig(config);
                callback.onSuccess(config);
            }

            @Override
            public void onFailure(VerifyException exception) {
                // A failure leaves config null, so the next getConfig goes back to the disk cache
                // and then the server.
                callback.onFailure(exception);
            }
        });
    }

    /**
     * obtain config from memory or disk or server in order. Getting from server result in caching config.
     */
    public void getConfig(InternalCallback<HashMap> callback) {

        if (config == null) {
            // Overwrites the null field with the disk result, which may itself be null. Calls made
            // while a fetch is pending each find null and start their own request.
            config = CacheStore.getConfig();
            if (config == null) {
                fetchServerConfig(callback);
            } else {
                VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "ConfigInitializer", "getConfig", "Use file cached config: " + config.toString());
                callback.onSuccess(config);
            }
        } else {
            VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "ConfigInitializer", "getConfig", "Use memory cached config: " + config.toString());
            callback.onSuccess(config);
        }
    }

}
