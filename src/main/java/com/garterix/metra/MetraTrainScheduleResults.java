/*
 * Plain holder for one train's stop at a station, pairing scheduled and estimated stop times with
 * corridor, station, direction and run-state text. All values pass through the getters and setters
 * unchanged. Times stay as Strings, so any comparison or arithmetic is left to the caller, who
 * must parse them first.
 */
package com.garterix.metra;

public class MetraTrainScheduleResults {
    public String acquityCorridor;
    public String acquityStation;
    public String corridorName;
    /**
     * Boxed Boolean that reads null until set, so callers reading it as a primitive must check for
     * null first.
     */
    public Boolean duplicate;
    public String direction;
    public String mitPositionM;
    public String stopTime;  // Scheduled stop time
    public String estStopTime;   // Estimated time of stop
    /**
     * Held as a String, unlike the Boolean duplicate flag, so any true or false test depends on
     * the exact text stored.
     */
    public String wasModified;
    public String stationName;
    public String stopType;
    public String runState;
    public String trainNumber;

    public String getAcquityCorridor() {
        return this.acquityCorridor;
    }

    public String getAcquityStation() {
        return this.acquityStation;
    }

    public String getCorridorName() {
        return this.corridorName;
    }

    public String getDirection() {
        return this.direction;
    }

    public Boolean getDuplicate() {
        return this.duplicate;
    }

    public String getEstStopTime() {
        return this.estStopTime;
    }

    /**
     * The accessors for mitPositionM use the capitalised form MITPositionM, so any lookup by
     * property name must use that spelling rather than the field's.
     */
    public String getMITPositionM() {
        return this.mitPositionM;
    }

    public String getRunState() {
        return this.runState;
    }

    public String getStationName() {
        return this.stationName;
    }

    public String getStopTime() {
        return this.stopTime;
    }

    public String getStopType() {
        return this.stopType;
    }

    public String getTrainNumber() {
        return this.trainNumber;
    }

    public String getWasModified() {
        return this.wasModified;
    }

    public void setAcquityCorridor(String acquityCorridor) {
        this.acquityCorridor = acquityCorridor;
    }

    public void setAcquityStation(String acquityStation) {
        this.acquityStation = acquityStation;
    }

    public void setCorridorName(String corridorName) {
        this.corridorName = corridorName;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDuplicate(Boolean duplicate) {
        this.duplicate = duplicate;
    }

    public void setEstStopTime(String estStopTime) {
        this.estStopTime = estStopTime;
    }

    public void setMITPositionM(String mitPositionM) {
        this.mitPositionM = mitPositionM;
    }

    public void setRunState(String runState) {
        this.runState = runState;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setStopType(String stopType) {
        this.stopType = stopType;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setWasModified(String wasModified) {
        this.wasModified = wasModified;
    }

}
