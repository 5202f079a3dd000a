package com.garterix.metra;

/**
 * Plain holder for one scheduled stop. Every time and flag except duplicate is a String, so
 * callers must parse them before comparing.
 */
public class MetraTrainScheduleResults {
    public String acquityCorridor;
    public String acquityStation;
    public String corridorName;
    /**
     * Boxed, so it is null until setDuplicate is called. Unboxing an unset value throws.
     */
    public Boolean duplicate;
    public String direction;
    /**
     * The accessors are spelled getMITPositionM/setMITPositionM while the field is mitPositionM.
     * Code that maps properties by name must use the accessor spelling.
     */
    public String mitPositionM;
    public String stopTime;  // Scheduled stop time
    public String estStopTime;   // Estimated time of stop
    /**
     * Kept as text, unlike the Boolean modified flag in MetraTrainTrainData.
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

    public void setAcquityCorridor(String str) {
        this.acquityCorridor = str;
    }

    public void setAcquityStation(String str) {
        this.acquityStation = str;
    }

    public void setCorridorName(String str) {
        this.corridorName = str;
    }

    public void setDirection(String str) {
        this.direction = str;
    }

    public void setDuplicate(Boolean bol) {
        this.duplicate = bol;
    }

    public void setEstStopTime(String str) {
        this.estStopTime = str;
    }

    public void setMITPositionM(String str) {
        this.mitPositionM = str;
    }

    public void setRunState(String str) {
        this.runState = str;
    }

    public void setStationName(String str) {
        this.stationName = str;
    }

    public void setStopTime(String str) {
        this.stopTime = str;
    }

    public void setStopType(String str) {
        this.stopType = str;
    }

    public void setTrainNumber(String str) {
        this.trainNumber = str;
    }

    public void setWasModified(String str) {
        this.wasModified = str;
    }

}
