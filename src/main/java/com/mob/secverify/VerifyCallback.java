package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;

/**
 * The result of a one-key login, plus the two ways the user can leave the authorisation page.
 */
public abstract class VerifyCallback extends OperationCallback<VerifyResult> {
    public abstract void onOtherLogin();

    public abstract void onUserCanceled();
}
