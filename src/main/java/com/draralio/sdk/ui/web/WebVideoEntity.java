package com.draralio.sdk.ui.web;

/**
 * A video that a page names to JsBridge as JSON.
 */
public class WebVideoEntity {
    public String video_id;
    public String title;
}
