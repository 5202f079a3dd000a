/*
 * A mutable station record that is filled through its setters and handed to the map clustering
 * library as a ClusterItem. The library reads the marker location through getPosition, which is
 * built from lat and lon.
 */
package com.jalnetix.jalnetix.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Stores one Metra station's map position, and the departure time shown in its marker.
 * <p>
 * Can be added to a map by its position.
 */
public class MetraStationLocationResults implements ClusterItem {
    private double lat;
    private double lon;
    private String stationName;
    private String stationId;
    /**
     * Display text for the marker; it is never parsed as a time here.
     */
    private String departureTime;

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

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    /**
     * Builds a fresh LatLng on each call, so it always reflects the latest setLat and setLon.
     * Until both are set the doubles default to 0.0, which puts the point at 0,0.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }
}
