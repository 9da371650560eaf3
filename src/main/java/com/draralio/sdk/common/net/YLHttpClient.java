/*
 * Supplies one shared OkHttpClient through a static instance and builds it lazily on the first
 * getClient call. If a ClientFactory was set before that, the factory creates the client;
 * otherwise a default builder is used with retry on connection failure and 15, 10 and 10 second
 * connect, read and write timeouts.
 */
package com.draralio.sdk.common.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class YLHttpClient {

    public static YLHttpClient instance = new YLHttpClient();

    private OkHttpClient mOkHttp;
    private ClientFactory factory;

    public OkHttpClient getClient() {

        if (mOkHttp == null) {
            if (factory == null) {
                mOkHttp = new OkHttpClient.Builder()
                        //true 出现连接失败时进行重试
                        .retryOnConnectionFailure(true)
                        //连接超时15秒，15秒连接不上请求就会取消
                        .connectTimeout(15, TimeUnit.SECONDS)
                        //读取超时10秒，发送请求后10秒接收不到响应就代表超时
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();
            } else {
                mOkHttp = factory.createClient();
            }
        }

        return mOkHttp;
    }

    /**
     * Only takes effect before the first getClient call, because the client is cached once it is
     * built.
     */
    public void setHttpFactory(ClientFactory factory) {
        this.factory = factory;
    }

    public interface ClientFactory {
        OkHttpClient createClient();
    }

}
