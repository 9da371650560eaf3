package com.draralio.sdk.ui;

/**
 * Sizes shared by the feed rows: the first feed holder stores the media cell size here, and the
 * feed ad rows read it.
 */
public class Constants {
    public static int MEDIA_WIDTH;
    public static int MEDIA_HEIGHT;
}
