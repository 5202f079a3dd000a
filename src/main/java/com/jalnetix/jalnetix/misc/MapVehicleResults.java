/*
 * Holds ten String values for one vehicle entry, with a getter and setter for each and no other
 * behavior. Every field, including lat, lon, heading and timeStamp, stays text that the class
 * neither parses nor checks, and each is null after the no-argument constructor until its setter
 * runs. Callers that plot or compare these values must convert them and handle null or malformed
 * strings themselves.
 */
package com.jalnetix.jalnetix.misc;

public class MapVehicleResults {

    public String vehicleId;
    public String timeStamp;
    public String routeNum;
    public String dest;
    public String lat;
    public String lon;
    public String heading;
    public String pid;
    public String pdist;
    /**
     * Stored beside the data fields with no link to them. Setting it clears nothing else, so an
     * object may hold both.
     */
    public String errorMsg;

    public MapVehicleResults(){}

    public String getDest() {
        return dest;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getHeading() {
        return heading;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getPdist() {
        return pdist;
    }

    public String getPid() {
        return pid;
    }

    public String getRouteNum() {
        return routeNum;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setPdist(String pdist) {
        this.pdist = pdist;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRouteNum(String routeNum) {
        this.routeNum = routeNum;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

}
