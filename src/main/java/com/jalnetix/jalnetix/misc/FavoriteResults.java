/*
 * Holds ten String values for one saved favorite, filled through setters and read through getters,
 * with no logic, validation or conversion. Each field is null after the no-argument constructor
 * until its setter runs. Values such as stopLat, stopLon and favOrder stay text, so any numeric
 * use needs the caller to parse them and to handle null or malformed strings itself.
 */
package com.jalnetix.jalnetix.misc;

public class FavoriteResults {

    public String stopId;
    public String stopName;
    public String routeNum;
    public String routeName;
    public String routeColor;
    public String routeDir;
    public String custom;
    /**
     * Coordinates are kept as text. Compared as strings, "-87.6" and "-87.60" differ even though
     * they are the same number.
     */
    public String stopLat;
    public String stopLon;
    /**
     * Kept as a String, so sorting by it as text puts "10" before "9". Parse it to an int first if
     * numeric order is wanted.
     */
    public String favOrder;

    public FavoriteResults(){}

    public String getCustom() {
        return custom;
    }

    public String getFavOrder() {
        return favOrder;
    }

    public String getRouteColor() {
        return routeColor;
    }

    public String getRouteDir() {
        return routeDir;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getRouteNum() {
        return routeNum;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopLat() {
        return stopLat;
    }

    public String getStopLon() {
        return stopLon;
    }

    public String getStopName() {
        return stopName;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setFavOrder(String favOrder) {
        this.favOrder = favOrder;
    }

    public void setRouteDir(String routeDir) {
        this.routeDir = routeDir;
    }

    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteNum(String routeNum) {
        this.routeNum = routeNum;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopLat(String stopLat) {
        this.stopLat = stopLat;
    }

    public void setStopLon(String stopLon) {
        this.stopLon = stopLon;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

}
