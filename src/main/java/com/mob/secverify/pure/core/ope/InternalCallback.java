/*
 * Lets carrier operators return a typed success value or a VerifyException.
 */
package com.mob.secverify.pure.core.ope;

import com.mob.secverify.pure.exception.VerifyException;

public interface InternalCallback<T> {
    void onSuccess(T t);

    void onFailure(VerifyException e);
}
