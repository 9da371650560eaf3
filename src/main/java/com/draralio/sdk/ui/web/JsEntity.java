package com.draralio.sdk.ui.web;

/**
 * What a page hands to JsBridge.invoke as JSON: the type ("web" or "video") and the url or video id.
 */
public class JsEntity {
    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
