/*
 * Holds string constants only. Some are keys for values passed to a screen; the others are route
 * paths in a group/Name form, "/app/" for activities and "/widget/" for the login fragment.
 */
package com.draralio.sdk.common.util;

/**
 * 路由管理
 */
public class Router {

    /**
     * PARAM_REFER_PAGE and PARAM_VIDEO have values that differ from their names, so match on the
     * value when reading extras elsewhere.
     */
    public static final String PARAM_LIVEID = "param_liveid";
    public static final String PARAM_REFER_PAGE = "refer_source";
    public static final String PARAM_CHANNEL_ID = "param_channel_id";
    public static final String PARAM_AUTO_REQUEST = "param_auto_request";
    public static final String PARAM_INVITE_CASH = "param_invite_cash";
    public static final String PARAM_VIDEO = "video";
    public static final String PARAM_INVITE_SUCCESS = "param_invite_success";

    /**
     * 主界面 MainActivity
     */
    public static final String MAIN = "/app/MainActivity";

    /**
     * 我的提现 CashAccountActivity
     */
    public static final String CASH = "/app/CashAccountActivity";

    /**
     * 视频
     */
    public static final String VIDEO = "/app/CashAccountActivity";

    /**
     * 登录Activity LoginActivity
     */
    public static final String LOGIN = "/app/LoginActivity";

    public static final String LOGIN_PHONE = "/app/PhoneLoginActivity";


    /**
     * 登录widget LoginFragment
     */
    public static final String LOGIN_FRAGMENT = "/widget/LoginFragment";

    /**
     * 聊天室
     */
    public static final String CHATROOM = "/app/ChatRoomActivity";

}
