package com.draralio.sdk.report;

/**
 * The page a user event happened on: the player page, the feed or a cp's page.
 */
public enum UserPage {
    PPLAY, FEED, CP
}
