/*
 * Holds a stop id and route number, the same pair the favorites database uses to identify a row,
 * with plain getters and setters.
 */
package com.jalnetix.jalnetix;

public class FavoritesResults {
    public String stopId;
    public String routeNum;

    public String getRouteNum () {
        return routeNum;
    }

    public String getStopId () {
        return stopId;
    }

    public void setRouteNum (String routeNum) {
        this.routeNum = routeNum;
    }

    public void setStopId (String stopId) {
        this.stopId = stopId;
    }
}
