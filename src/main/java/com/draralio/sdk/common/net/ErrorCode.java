/*
 * Integer error codes 100, 101 and 102 for network, JSON and other failures.
 */
package com.draralio.sdk.common.net;

/**
 * 网络错误码
 */

public class ErrorCode {

    public static final int ERROR_NET = 100;

    public static final int ERROR_JSON = 101;

    public static final int ERROR_UNKNOW = 102;
}
