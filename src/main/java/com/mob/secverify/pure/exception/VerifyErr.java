package com.mob.secverify.pure.exception;

/**
 * The UI-less stack's errors, with the codes and texts of the SDK's errors of the same name.
 */
public enum VerifyErr {
    C_NO_SIM,
    C_CELLULAR_DISABLED,
    C_UNSUPPORTED_OPERATOR,
    C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR,
    C_RESPONSE_DATA_ABNORMAL,
    C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR;

    private final com.mob.secverify.exception.VerifyErr err = com.mob.secverify.exception.VerifyErr.valueOf(name());

    public int getCode() {
        return err.getCode();
    }

    public String getMessage() {
        return err.getMessage();
    }
}
