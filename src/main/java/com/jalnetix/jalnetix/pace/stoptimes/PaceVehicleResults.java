/*
 * Holds one vehicle's live details: coordinates, heading, route identifiers and name, direction,
 * next stop and four amenity flags. It is a plain data holder with public fields and matching
 * getters and setters. Nothing here validates or converts the values.
 */
package com.jalnetix.jalnetix.pace.stoptimes;

public class PaceVehicleResults {

    /**
     * Boxed Double, so both stay null until set. Unboxing an unset value into a double throws
     * NullPointerException.
     */
    public Double lat, lon;
    /**
     * Every string starts as null, unlike the "N/A" defaults used by the stop-time results.
     */
    public String propertyTag, directionName,
            routeId, routeAbbr, routeName, nextStop;
    /**
     * Defaults to 0, and no range is enforced here.
     */
    public int heading;
    /**
     * All false until set, so an unset flag reads the same as a missing amenity.
     */
    public boolean wheelChairAccessible, wheelChairLift, wiFiAccess, bikeRack;
    
    // Getters
    public Double getLat() {
        // Returns the boxed value, which is null if setLat was never called.
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getPropertyTag() {
        return propertyTag;
    }

    public String getDirectionName() {
        return directionName;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteAbbr() {
        return routeAbbr;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getNextStop() {
        return nextStop;
    }

    public int getHeading() {
        return heading;
    }

    public boolean isWheelChairAccessible() {
        return wheelChairAccessible;
    }

    public boolean isWheelChairLift() {
        return wheelChairLift;
    }

    public boolean isWiFiAccess() {
        return wiFiAccess;
    }

    public boolean hasBikeRack() {
        return bikeRack;
    }

    // Setters    
    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setPropertyTag(String propertyTag) {
        this.propertyTag = propertyTag;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setRouteAbbr(String routeAbbr) {
        this.routeAbbr = routeAbbr;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setNextStop(String nextStop) {
        this.nextStop = nextStop;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public void setWheelChairAccessible(boolean wheelChairAccessible) {
        this.wheelChairAccessible = wheelChairAccessible;
    }

    public void setWheelChairLift(boolean wheelChairLift) {
        this.wheelChairLift = wheelChairLift;
    }

    public void setWiFiAccess(boolean wiFiAccess) {
        this.wiFiAccess = wiFiAccess;
    }

    public void setBikeRack(boolean bikeRack) {
        this.bikeRack = bikeRack;
    }
}
