package com.jalnetix.jalnetix.maps;

/**
 * Stores one point of a Pace route trace.
 */
public class PaceBusPointResults {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
