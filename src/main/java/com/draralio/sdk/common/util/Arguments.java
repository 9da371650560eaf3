/*
 * Holds string key constants shared across the program; each value is fixed at compile time, some
 * built by concatenation.
 */
package com.draralio.sdk.common.util;

/**
 * 参数常量
 */

public class Arguments {
    public static final String ENTITY_CHANNEL = "entity_channel";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_TYPE = "channel_type";
    public static final String VIDEO = "video";
    public static final String DATA = "data";
    public static final String CODE = "code";
    public static final String AWARD = "award";
    public static final String FROM_COMMENT = "from_comment";

    /**
     * The constant names drop the underscore that the key values keep.
     */
    public static final String PUSHID = "push_id";
    public static final String PUSHTYPE = "push_type";


    /**
     * PARAM1 to PARAM3 are built by appending a digit to PARAM, so they resolve to "param1" to
     * "param3"; changing PARAM changes all four.
     */
    public static final String PARAM = "param";
    public static final String PARAM1 = PARAM + "1";
    public static final String PARAM2 = PARAM + "2";
    public static final String PARAM3 = PARAM + "3";

    public static final String ID = "id";
    public static final String RID = "rid";
    public static final String TYPE = "type";
    public static final String NAME = "name";

    /**
     * The constant name and its value differ here: REFER_PAGE maps to the key refer_source.
     */
    public static final String REFER_PAGE = "refer_source";
    public static final String REFER_ACTION = "refer_action";
}
