package com.mob.secverify.exception;

public enum VerifyErr {
    C_NO_SIM(6119001, "No SIM card"),
    C_CELLULAR_DISABLED(6119002, "Cellular data is disabled"),
    C_UNSUPPORTED_OPERATOR(6119003, "Unsupported operator"),
    C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR(6119004, "Can not get operator config"),
    C_RESPONSE_DATA_ABNORMAL(6119005, "Response data abnormal"),
    C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR(6119006, "Can not get operator access token"),
    C_USER_CANCELED(6119998, "User canceled login"),
    C_OTHER_LOGIN(6119999, "User chose another login");

    private final int code;
    private final String message;

    VerifyErr(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
