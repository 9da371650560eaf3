package com.draralio.sdk.ui.ad.entity;

import java.io.Serializable;

/**
 * One fallback source of a slot, parsed from PageConfig.ad_bottom: the network (alli), its app id,
 * its slot id (psid) and the display style.
 */
public class AdSource implements Serializable {
    private int alli;
    private String appid;
    private String psid;
    private String style;

    public int getAlli() {
        return alli;
    }

    public String getAppid() {
        return appid;
    }

    public String getPsid() {
        return psid;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
