package com.draralio.sdk.report;

/**
 * What the user did on a page.
 */
public enum UserEvent {
    SWIPE_NEXT, SWIPE_PRE, CLICK_PLAYER, CLICK_COMMENT, CLICK_SHARE, CLICK_LIKE, CLICK_CP, ALBUM_SHOW, ALBUM_CLICK
}
