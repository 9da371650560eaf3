package com.draralio.sdk.net;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSLogcat;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A request's callback, run on the main thread: the body is parsed by Gson into the type argument
 * of the (anonymous) subclass and handed to onNext; a body that does not parse and an HTTP or
 * network failure go to onError. A String type argument gets the raw body.
 */
public abstract class NSubscriber<T> implements Request.Callback {

    @Override
    public void success(String body) {
        T t;
        try {
            Type type = dataType();
            t = type == String.class ? (T) body : new Gson().fromJson(body, type);
        } catch (Exception e) {
            onError(e);
            return;
        }
        if (t == null) {
            onError(new IllegalStateException("empty response"));
        } else {
            onNext(t);
        }
    }

    @Override
    public void error(int httpCode, String errCode) {
        onError(new IllegalStateException("request failed: " + httpCode + " " + errCode));
    }

    public void onNext(T t) {
    }

    public void onError(Throwable e) {
        FSLogcat.e("YLSDK.Request", String.valueOf(e));
    }

    /**
     * The type argument given to NSubscriber or NSubscriber2 by the nearest subclass that names it.
     */
    private Type dataType() {
        Class<?> c = getClass();
        while (c != NSubscriber.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type raw = ((ParameterizedType) sup).getRawType();
                if (raw == NSubscriber.class || raw == NSubscriber2.class) {
                    Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
                }
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }
}
