package com.mob.secverify.pure;

import com.mob.secverify.pure.exception.VerifyException;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(VerifyException e);
}
