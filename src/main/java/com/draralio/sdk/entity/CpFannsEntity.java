package com.draralio.sdk.entity;

/**
 * Fans count of a cp.
 */
public class CpFannsEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public int fans;
    }
}
