package com.draralio.sdk.ui.download;

/**
 * Answer of a click-resolve url (click type 2): the real download link and the click id.
 */
public class GDTEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String dstlink;
        private String clickid;

        public String getDstlink() {
            return dstlink;
        }

        public String getClickid() {
            return clickid;
        }
    }
}
