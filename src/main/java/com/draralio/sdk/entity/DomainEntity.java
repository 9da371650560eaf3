/*
 * Holds server domains read from a response: a ServiceDomain group of per-service strings,
 * separate report and ad domains, and an array of init domains. Gson maps JSON keys by field name,
 * which is why the fields and getters keep their underscored names. An absent key leaves its field
 * null.
 */
package com.draralio.sdk.entity;

import com.google.gson.annotations.SerializedName;

public class DomainEntity extends BaseEntity {

    private ServiceDomain service_domain;
    private String report_domain;
    private String ad_domain;
    private String[] init_domain;
    public ServiceDomain getService_domain() {
        return service_domain;
    }

    public void setService_domain(ServiceDomain service_domain) {
        this.service_domain = service_domain;
    }

    public String getReport_domain() {
        return report_domain;
    }

    public void setReport_domain(String report_domain) {
        this.report_domain = report_domain;
    }

    public String getAd_domain() {
        return ad_domain;
    }

    public void setAd_domain(String ad_domain) {
        this.ad_domain = ad_domain;
    }

    /**
     * Hands back the stored array itself, so changes made by a caller show up in this entity.
     */
    public String[] getInit_domain() {
        return init_domain;
    }

    public void setInit_domain(String[] init_domain) {
        this.init_domain = init_domain;
    }

    /**
     * Holds one string per service key, filled from the nested service_domain object.
     */
    public static class ServiceDomain {

        private String common;
        private String core;
        private String comment;
        private String adconf;
        /**
         * The JSON key is static, which is a Java keyword, so the field is named stati and mapped
         * back to that key by the annotation.
         */
        @SerializedName("static")
        private String stati;

        private String play;

        public String getCommon() {
            return common;
        }

        public void setCommon(String common) {
            this.common = common;
        }

        public String getCore() {
            return core;
        }

        public void setCore(String core) {
            this.core = core;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getAdconf() {
            return adconf;
        }

        public void setAdconf(String adconf) {
            this.adconf = adconf;
        }

        public String getStati() {
            return stati;
        }

        public void setStati(String stati) {
            this.stati = stati;
        }

        public String getPlay() {
            return play;
        }

        public void setPlay(String play) {
            this.play = play;
        }
    }
}
