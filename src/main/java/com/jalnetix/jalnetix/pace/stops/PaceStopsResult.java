/*
 * Holds one Pace stop as strings, with coordinates kept as text and parsed only when a map
 * clusterer asks for a position. The accessors pass values straight through, except setStopName,
 * which strips apostrophes.
 */
package com.jalnetix.jalnetix.pace.stops;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class PaceStopsResult implements ClusterItem {
    public String stopId, routeId, timePointId, directionId, stopName, directionName, lat, lon;

    public String getDirectionId() {
        return directionId;
    }

    public String getDirectionName() {
        return directionName;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    @Override
    public LatLng getPosition() {
        // Parses lat and lon on every call; a stop whose coordinates were never set, such as the
        // error row, has null strings, and Double.parseDouble throws on those.
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    public String getRouteId() {
        return routeId;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public String getTimePointId() {
        return timePointId;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopName(String stopName) {
        // Apostrophes are removed, so "O'Hare" is stored as "OHare"; a null name throws here.
        this.stopName = stopName.replace("'", "");
    }

    public void setTimePointId(String timePointId) {
        this.timePointId = timePointId;
    }
}
