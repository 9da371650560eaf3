/*
 * Declares hooks a one-key login flow can call: a number getter, the VerifyResult callback, and
 * three no-argument action handlers.
 */
package com.mob.secverify.login;

import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.datatype.VerifyResult;

public interface OneKeyLoginListener {
    String getFakeNumber();

    InternalCallback<VerifyResult> getCallback();

    void cancelLogin();

    void customizeLogin();

    void doOtherLogin();
}
