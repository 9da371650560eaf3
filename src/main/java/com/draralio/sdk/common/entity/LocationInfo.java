package com.draralio.sdk.common.entity;

import java.io.Serializable;

/**
 * The device's last known place: coordinates with their accuracy (metres), country code and city.
 */
public class LocationInfo implements Serializable {
    private final Location location = new Location();
    private float accuracy;
    private String country;
    private String city;

    public Location getLocation() {
        return location;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public static class Location implements Serializable {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
