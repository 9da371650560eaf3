/*
 * Response entity that adds a single Provider payload, held in data, to the fields of BaseEntity.
 */
package com.draralio.sdk.entity;

public class CpInfo extends BaseEntity {

    private Provider data;

    public Provider getData() {
        return data;
    }

    public void setData(Provider data) {
        this.data = data;
    }

}
