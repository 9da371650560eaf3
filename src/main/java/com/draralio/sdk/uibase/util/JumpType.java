/*
 * Maps the lowercase string codes below to enum constants. getType matches codes exactly and
 * case-sensitively, and returns UNKNOWN for null, empty or unmatched input, so it never returns
 * null.
 */
package com.draralio.sdk.uibase.util;

import android.text.TextUtils;

public enum JumpType {

    WEB("web"), AD("ad"), ADDOWNLOAD("addownload"), DEEPLINK("deeplink"), UNKNOWN("unknown");

    private final String jumpType;

    JumpType(String type) {
        this.jumpType = type;
    }

    public String getJumpType() {
        return this.jumpType;
    }

    public static JumpType getType(String type) {
        if (!TextUtils.isEmpty(type)) {
            for (JumpType jumpType : JumpType.values()) {
                if (TextUtils.equals(jumpType.getJumpType(), type)) return jumpType;
            }
            return UNKNOWN;
        }
        return UNKNOWN;
    }
}
