package com.draralio.sdk.ui.ad.entity.mt;

import java.util.List;

/**
 * The ad server's answer to /s?: slot id, creative type, materials, show and click trackers and
 * the ext_data JSON text.
 */
public class MTAdEntity {
    private String pid;
    private int ctype;
    private List<Metarial> mtls;
    private String tview;
    private List<String> monitor_url;
    private List<String> click_m_url;
    private String ext_data;

    public String getPid() {
        return pid;
    }

    public int getCtype() {
        return ctype;
    }

    public List<Metarial> getMtls() {
        return mtls;
    }

    public String getTview() {
        return tview;
    }

    public List<String> getMonitor_url() {
        return monitor_url;
    }

    public List<String> getClick_m_url() {
        return click_m_url;
    }

    public String getExt_data() {
        return ext_data;
    }

    /**
     * One creative: p0 title, p1 or p5 subtitle, p6 image, p9 landing page, p11 download url,
     * p16 video, p19 deeplink.
     */
    public static class Metarial {
        private String p0;
        private String p1;
        private String p5;
        private String p6;
        private String p9;
        private String p11;
        private String p16;
        private String p19;

        public String getP0() {
            return p0;
        }

        public String getP1() {
            return p1;
        }

        public String getP5() {
            return p5;
        }

        public String getP6() {
            return p6;
        }

        public String getP9() {
            return p9;
        }

        public String getP11() {
            return p11;
        }

        public String getP16() {
            return p16;
        }

        public String getP19() {
            return p19;
        }
    }
}
