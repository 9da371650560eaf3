package com.draralio.sdk.entity;

import java.util.List;

/**
 * Like state of the asked videos, one item each in the order asked; islike 1 means liked.
 */
public class UgcIsLike extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<CpIsFollowEntity.State> video;
    }
}
