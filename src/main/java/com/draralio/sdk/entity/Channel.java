package com.draralio.sdk.entity;

import java.io.Serializable;

/**
 * A feed channel; template selects how its page is shown and url is set for web channels.
 */
public class Channel implements Serializable {
    private String id;
    private String name;
    private String template;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplate() {
        return template;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
