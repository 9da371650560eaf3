/*
 * Gives the web package one shared request object that is built lazily on first use. sendRequest
 * hands a URL and a string subscriber to the inherited request method.
 */
package com.draralio.sdk.ui.web;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.net.NSubscriber2;

public class CommonRequest extends Request {

    private static volatile CommonRequest request;

    public static CommonRequest instance() {
        if (request == null) {
            synchronized (CommonRequest.class) {
                // Double-checked locking: the volatile field plus this second check inside the
                // lock mean two racing threads still share one instance.
                if (request == null)
                    return request = new CommonRequest();
            }
        }
        return request;
    }

    private CommonRequest() {
    }


    public void sendRequest(String url, NSubscriber2<String> subscriber) {
        request(url, null, subscriber);
    }

}
