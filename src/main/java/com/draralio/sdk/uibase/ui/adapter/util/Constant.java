/*
 * Integer constants 100000, 110000 and 120000, each 10000 apart, named as item-type bases for
 * header, footer and load-more rows.
 */
package com.draralio.sdk.uibase.ui.adapter.util;

/**
 * 常量
 *
 */

public class Constant {

    public static final int BASE_ITEM_TYPE_HEADER = 100000;
    public static final int BASE_ITEM_TYPE_FOOTER = 110000;
    public static final int BASE_ITEM_TYPE_LOAD_MORE = 120000;

}
