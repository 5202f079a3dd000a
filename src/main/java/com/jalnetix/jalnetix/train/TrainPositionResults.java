/*
 * Holds one train's position report as plain strings and boxed booleans, with a getter and a
 * setter for each field. The fields are public too, so code can read or write them directly and
 * see the same values the accessors return. Nothing here checks, converts or links any two fields.
 */
package com.jalnetix.jalnetix.train;

public class TrainPositionResults {
    /**
     * All seven identifiers and times are kept as text, exactly as set; callers that need numbers
     * or times parse them themselves.
     */
    public String runNum, destinationStation, destinationName, trainDirection, nextStationId, predictionTime, arrivalTime;
    /**
     * Boxed Booleans are null until set, so unboxing getApproaching or getDelayed in a condition
     * throws a NullPointerException when nothing was stored.
     */
    public Boolean approaching, delayed;
    /**
     * Coordinates and heading are strings as well, so a caller converts them, for example with
     * Double.parseDouble, before using them on a map.
     */
    public String lat, lon, heading;
    /**
     * nextStopId and nextStationId are separate fields; setting one leaves the other unchanged.
     */
    public String nextStopId, nextStationName;

    public Boolean getApproaching() {
        return approaching;
    }

    public void setApproaching(Boolean approaching) {
        this.approaching = approaching;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public Boolean getDelayed() {
        return delayed;
    }

    public void setDelayed(Boolean delayed) {
        this.delayed = delayed;
    }

    public String  getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String  getDestinationStation() {
        return destinationStation;
    }

    public void setDestinationStation(String destinationStation) {
        this.destinationStation = destinationStation;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String  getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String  getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String  getNextStationId() {
        return nextStationId;
    }

    public void setNextStationId(String nextStationId) {
        this.nextStationId = nextStationId;
    }

    public String  getNextStationName() {
        return nextStationName;
    }

    public void setNextStationName(String nextStationName) {
        this.nextStationName = nextStationName;
    }

    public String  getNextStopId() {
        return nextStopId;
    }

    public void setNextStopId(String nextStopId) {
        this.nextStopId = nextStopId;
    }

    public String  getPredictionTime() {
        return predictionTime;
    }

    public void setPredictionTime(String predictionTime) {
        this.predictionTime = predictionTime;
    }

    public String  getRunNum() {
        return runNum;
    }

    public void setRunNum(String runNum) {
        this.runNum = runNum;
    }

    public String  getTrainDirection() {
        return trainDirection;
    }

    public void setTrainDirection(String trainDirection) {
        this.trainDirection = trainDirection;
    }
}
