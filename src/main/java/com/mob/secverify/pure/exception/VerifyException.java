package com.mob.secverify.pure.exception;

/**
 * The UI-less stack's error; it shares the code and text form of the SDK's VerifyException.
 */
public class VerifyException extends com.mob.secverify.exception.VerifyException {
    public VerifyException(Throwable throwable) {
        super(throwable);
    }

    public VerifyException(VerifyErr verifyErr) {
        super(verifyErr.getCode(), verifyErr.getMessage());
    }

    public VerifyException(VerifyErr verifyErr, Throwable throwable) {
        super(verifyErr.getCode(), verifyErr.getMessage(), throwable);
    }

    public VerifyException(int code, String message) {
        super(code, message);
    }
}
