package com.draralio.sdk.entity;

import java.util.List;

public class FollowCpListEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<Provider> cp;
    }
}
