package com.alibaba.security.rp.config;

import com.alibaba.sdk.android.oss.ClientConfiguration;

/**
 * OSS client settings for the liveness image upload.
 */
public class OssConfig {
    /** Host header for an OSS endpoint given by IP address; null for a named endpoint. */
    public static String ipWithHeader;

    public static ClientConfiguration getClientConfiguration() {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(ipWithHeader);
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxErrorRetry(2);
        return conf;
    }
}
