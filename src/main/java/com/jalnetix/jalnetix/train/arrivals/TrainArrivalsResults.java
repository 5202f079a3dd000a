/*
 * Holds one train arrival prediction as a plain record: the stop and its parent, the run,
 * destination, direction, prediction and arrival times, position and heading, line colour, an
 * error code and name, five yes/no flags and a map Bitmap. Each field is public and also has a
 * getter and setter that read or assign it with no checks or conversion, so both routes of access
 * see the same value. Coordinates, heading and times stay as strings; nothing here parses them.
 */
package com.jalnetix.jalnetix.train.arrivals;

import android.graphics.Bitmap;

public class TrainArrivalsResults {
    public String routeCode;

    /**
     * Held by reference: setMap stores the given Bitmap object itself, so the caller that set it
     * and this record share one image.
     */
    public Bitmap map;
    public String stopId;
    public String parentStopId;
    public String stopName;
    public String stopDescription;
    public String runNum;
    public String destinationStopId;
    public String destinationDescription;
    public String trainDir;
    public String predictionTime;
    public String arrivalTime;
    /**
     * Latitude and longitude are kept as text, so a caller must parse them before using them as
     * numbers.
     */
    public String lat;
    public String lon;
    public String heading;
    public String lineColor;
    /**
     * The error fields start null and are set independently of isFault, so a record can hold an
     * error name while isFault is still false.
     */
    public String errorCode;
    public String errorName;


    /**
     * The flags are boxed Boolean starting at false, so a new record reads false rather than null.
     * Passing null to one of their setters stores null, and then unboxing it, as in if
     * (getIsDelay()), throws NullPointerException.
     */
    public Boolean isApproaching = false;
    public Boolean isScheduled = false;
    public Boolean isFault = false;
    public Boolean isDelay = false;
    public Boolean runSchedule = false;


    public String getArrivalTime() {
        return arrivalTime;
    }
    public String getDestinationDescription() {
        return destinationDescription;
    }
    public String getDestinationStopId() {
        return destinationStopId;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public String getErrorName() {
        return errorName;
    }
    public String getHeading() {
        return heading;
    }
    public Boolean getIsApproaching() {
        return isApproaching;
    }
    public Boolean getIsDelay() {
        return isDelay;
    }
    public Boolean getIsFault() {
        return isFault;
    }
    public Boolean getIsScheduled() {
        return isScheduled;
    }
    public String getLat() {
        return lat;
    }
    public String getLineColor() {
        return lineColor;
    }
    public String getLon() {
        return lon;
    }
    public Bitmap getMap() { return map; }
    public String getParentStopId() {
        return parentStopId;
    }
    public String getPredictionTime() {
        return predictionTime;
    }
    public String getRouteCode() {
        return routeCode;
    }
    public String getRunNum() {
        return runNum;
    }
    public Boolean getRunSchedule() {
        return runSchedule;
    }
    public String getStopDescription() {
        return stopDescription;
    }
    public String getStopId() {
        return stopId;
    }
    public String getStopName() {
        return stopName;
    }
    public String getTrainDir() {
        return trainDir;
    }


    /**
     * Setters assign directly with no null, empty or format check, so whatever is passed, null or
     * an empty string included, is stored as given.
     */
    public void setArrivalTime(String arrivalTime) { this.arrivalTime = arrivalTime; }
    public void setDestinationDescription(String destinationDescription) { this.destinationDescription = destinationDescription; }
    public void setDestinationStopId(String destinationStopId) { this.destinationStopId = destinationStopId; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public void setErrorName(String errorName) { this.errorName = errorName; }
    public void setHeading(String heading) { this.heading = heading; }
    public void setIsApproaching(Boolean isApproaching) { this.isApproaching = isApproaching; }
    public void setIsDelay(Boolean isDelay) { this.isDelay = isDelay; }
    public void setIsFault(Boolean isFault) { this.isFault = isFault; }
    public void setIsScheduled(Boolean isScheduled) { this.isScheduled = isScheduled; }
    public void setLat(String lat) { this.lat = lat; }
    public void setLineColor(String lineColor) { this.lineColor = lineColor; }
    public void setLon(String lon) { this.lon = lon; }
    public void setMap(Bitmap map) { this.map = map; }
    public void setParentStopId(String parentStopId) { this.parentStopId = parentStopId; }
    public void setPredictionTime(String predictionTime) { this.predictionTime = predictionTime; }
    public void setRouteCode(String routeCode) { this.routeCode = routeCode; }
    public void setRunNum(String runNum) { this.runNum = runNum; }
    public void setRunSchedule(Boolean runSchedule) { this.runSchedule = runSchedule; }
    public void setStopDescription(String stopDescription) { this.stopDescription = stopDescription; }
    public void setStopId(String stopId) { this.stopId = stopId; }
    public void setStopName(String stopName) { this.stopName = stopName; }
    public void setTrainDir(String trainDir) { this.trainDir = trainDir; }
}
