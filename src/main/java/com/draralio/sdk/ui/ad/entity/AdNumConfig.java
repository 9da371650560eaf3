package com.draralio.sdk.ui.ad.entity;

/**
 * Gap between two ads from mark_pos: min, or a random value from min up to max.
 */
public class AdNumConfig {
    private int min;
    private int max;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
