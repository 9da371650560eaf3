package com.draralio.sdk.entity;

import java.util.List;

/**
 * Follow state of the asked cps, one item each in the order asked; islike 1 means followed.
 */
public class CpIsFollowEntity extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<State> cp;
    }

    public static class State {
        public int islike;
    }
}
