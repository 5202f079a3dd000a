/*
 * Holds one arrival prediction or an error row as string fields for stop, route, vehicle and
 * predicted time, plus the vehicle's live info. PredictionAdapter treats a non-null errorMsg as an
 * error row and reads predictTime in the "yyyyMMdd HH:mm" format.
 */
package com.jalnetix.jalnetix.bus.predictions;

import com.jalnetix.jalnetix.bus.vehicles.VehiclesResults;

public class PredictionResults {

    /**
     * Fields are public, so they can be set directly as well as through the setters.
     */
    public String timeStamp, type, stopName, stopId, vehicleId, routeNum, routeDir, routeDestination, predictTime, errorMsg;
    /**
     * Null when the vehicle has no position; the card then shows "No GPS Data" and a default map,
     * and tapping it opens nothing.
     */
    public VehiclesResults vehicleInfo;

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPredictTime() {
        return predictTime;
    }

    public String getRouteDestination() {
        return routeDestination;
    }

    public String getRouteDir() {
        return routeDir;
    }

    public String getRouteNum() {
        return routeNum;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getType() {
        return type;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public VehiclesResults getVehicleInfo() {
        return vehicleInfo;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setPredictTime(String predictTime) {
        this.predictTime = predictTime;
    }

    public void setRouteDestination(String routeDestination) {
        this.routeDestination = routeDestination;
    }

    public void setRouteDir(String routeDir) {
        this.routeDir = routeDir;
    }

    public void setRouteNum(String routeNum) {
        this.routeNum = routeNum;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleInfo(VehiclesResults vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }
}
