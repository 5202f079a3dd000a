/*
 * Holds one bus stop row: stop ID and name, route number, direction and name, color, and
 * coordinates, all as strings. As a ClusterItem, it supplies its map position through getPosition,
 * which parses lat and lon.
 */
package com.jalnetix.jalnetix.bus.stops;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Stores single bus stop location and data points.
 * <p>
 * Used in a lists of stop results to define the adapters.
 * <p>
 * Can be added to a map.
 */
public class StopResults implements ClusterItem {
    public String stopId;
    public String stopName;
    public String routeNum;
    public String routeDir;
    public String routeName;
    /**
     * Coordinates are kept as text and must parse as decimal numbers for getPosition to succeed.
     */
    public String lat;
    public String lon;
    public String color;

    /*
     * Required default Stop Results constructor.
     */
    public StopResults() {}

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getRouteNum() {
        return routeNum;
    }

    public void setRouteNum(String routeNum) {
        this.routeNum = routeNum;
    }

    public String getRouteDir() {
        return routeDir;
    }

    public void setRouteDir(String routeDir) {
        this.routeDir = routeDir;
    }


    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    @Override
    public LatLng getPosition() {
        // Parses both strings on each call, so a null or non-numeric value throws here. The
        // placeholder row that StopsActivity builds when loading fails uses "-1" and "-1", which
        // gives (-1.0, -1.0).
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
    }
}
