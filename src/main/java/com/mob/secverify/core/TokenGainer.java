/*
 * Obtains an access token through VerifyRequester and saves it with CacheStore before handing it
 * to the caller. The force flag is only logged, so fetchAccessToken is called on every call
 * whatever its value.
 */
package com.mob.secverify.core;

import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.utils.CacheStore;

/**
 * <p>
 * provide interface to obtain token.
 * </p>
 */
public class TokenGainer {


    /**
     * obtain encrypted token.
     */
    public void fetchToken(boolean force, final InternalCallback<String> callback) {
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "TokenGainer", "getToken", "force: " + force);
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "TokenGainer", "getToken", "Obtain token from server");

        new VerifyRequester().fetchAccessToken(new InternalCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast relies on fetchAccessToken delivering a String. The cache is written
                // before the callback runs.
                saveToken((String) data);
            }

            void saveToken(String data) {
                CacheStore.saveToken(data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(VerifyException exception) {

                // A failure is passed straight through without touching the cache, so any earlier
                // saved token stays.
                callback.onFailure(exception);
            }
        });

    }


}
