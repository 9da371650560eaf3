/*
 * Lists the column names of the download table; each constant's value field holds the SQL name
 * used in every query.
 */
package com.draralio.sdk.ui.download.db;

public enum DownloadDBTable {
    TABLE_ID("id"),
    TABLE_URL("downurl"),
    TABLE_APP_NAME("appname"),
    TABLE_PACKAGE("package"),
    TABLE_INSTALL_TIME("installTime"),
    TABLE_STATE("state"),
    TABLE_URL_DATA("urlData"),
    TABLE_PATH("apkpath");

    private DownloadDBTable(String label) {
        value = label;
    }

    public String value;
}
