/*
 * Mutable record for one train trip between a departure and an arrival station. It holds scheduled
 * and estimated times, delay, stop count, line and trip ids, position and several status flags. It
 * stores values exactly as set: it does no parsing, conversion or validation, and its getters just
 * return the fields.
 */
package com.jalnetix.jalnetix.metra;

public class MetraTrainResults {
    /**
     * Stations come in id/name pairs for the arrival end and the departure end; the class never
     * checks that the two halves of a pair match.
     */
    public String arriveStationId;
    public String arriveStationName;
    /**
     * The date, times, delay and stop count are all kept as text, so any arithmetic or comparison
     * needs parsing by the caller.
     */
    public String date ;
    public String delayMinutes;
    public String departStationId;
    public String departStationName;
    public String error;
    public String estArriveTime;
    public String estDepartTime;
    public String lineId;
    public String numOfStops;
    public String schArriveTime;
    /**
     * The 24-hour forms are stored in their own fields next to schArriveTime and schDepartTime;
     * setting one form never updates the other.
     */
    public String schArriveTime24Hour;
    public String schDepartTime;
    public String schDepartTime24Hour;
    public String serviceId;
    public String timeStamp;
    public String trainNum;
    public String tripId;

    /**
     * These boxed flags start null, except hasGpsPosition, which starts false. Using a null one in
     * a boolean condition throws NullPointerException when it is unboxed.
     */
    public Boolean hasDelay;
    public Boolean hasData ;
    public Boolean hasGpsPosition = false ;
    public Boolean bikesAllowed;
    public Boolean isRed;
    public Boolean notDeparted ;

    /**
     * Null until set, so they can't be unboxed to double until setLat and setLon have run.
     */
    public Double lat ;
    public Double lon ;

    /**
     * Primitives, so they read false (and status reads 0) when never set, unlike the boxed flags
     * above.
     */
    public boolean hasException = false;
    public boolean nextDay ;
    /**
     * Plain int with no range or set of allowed values enforced here.
     */
    public int status;

    public String getArriveStationId() {
        return arriveStationId;
    }

    public String getArriveStationName() {
        return arriveStationName;
    }

    public Boolean getBikesAllowed() {
        return bikesAllowed;
    }

    public String getDate() {
        return date;
    }

    public String getDelayMinutes() {
        return delayMinutes;
    }

    public String getDepartStationId() {
        return departStationId;
    }

    public String getDepartStationName() {
        return departStationName;
    }

    public String getError() {
        return error;
    }

    public String getEstArriveTime() {
        return estArriveTime;
    }

    public String getEstDepartTime() {
        return estDepartTime;
    }

    /**
     * Returns the boxed value, which may be null, not false, if setHasData was never called.
     */
    public Boolean getHasData() {
        return hasData;
    }

    public Boolean getHasDelay() {
        return hasDelay;
    }

    /**
     * The only boxed getter here that gives false rather than null on a fresh object.
     */
    public Boolean getHasGpsPosition() {
        return hasGpsPosition;
    }

    public Boolean getIsRed() {
        return isRed;
    }

    public Double getLat() {
        return lat;
    }

    public String getLineId() {
        return lineId;
    }

    public Double getLon() {
        return lon;
    }

    public Boolean getNotDeparted() {
        return notDeparted;
    }

    public String getNumOfStops() {
        return numOfStops;
    }

    public String getSchArriveTime() {
        return schArriveTime;
    }

    public String getSchArriveTime24Hour() {
        return schArriveTime24Hour;
    }

    public String getSchDepartTime() {
        return schDepartTime;
    }

    public String getSchDepartTime24Hour() {
        return schDepartTime24Hour;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public String getTripId() {
        return tripId;
    }

    /**
     * Named without the "get" prefix, unlike the other getters, and backed by a primitive that
     * defaults to false.
     */
    public boolean hasException() {
        return hasException;
    }

    /**
     * Backed by a primitive, so it is false unless setNextDay(true) was called.
     */
    public boolean isNextDay() {
        return nextDay;
    }

    public void setArriveStationId(String arriveStationId) {
        this.arriveStationId = arriveStationId;
    }

    public void setArriveStationName(String arriveStationName) {
        this.arriveStationName = arriveStationName;
    }

    public void setBikesAllowed(Boolean bikesAllowed) {
        this.bikesAllowed = bikesAllowed;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDelayMinutes(String delayMinutes) {
        this.delayMinutes = delayMinutes;
    }

    public void setDepartStationId(String departStationId) {
        this.departStationId = departStationId;
    }

    public void setDepartStationName(String departStationName) {
        this.departStationName = departStationName;
    }

    /**
     * Stores the message only; it does not change hasException or hasData.
     */
    public void setError(String error) {
        this.error = error;
    }

    public void setEstArriveTime(String estArriveTime) {
        this.estArriveTime = estArriveTime;
    }

    public void setEstDepartTime(String estDepartTime) {
        this.estDepartTime = estDepartTime;
    }

    /**
     * Accepts null, which puts the flag back in the unset state described at the field.
     */
    public void setHasData(Boolean hasData) {
        this.hasData = hasData;
    }

    public void setHasDelay(Boolean hasDelay) {
        this.hasDelay = hasDelay;
    }

    public void setHasException(boolean hasException) {
        this.hasException = hasException;
    }

    public void setHasGpsPosition(Boolean hasGpsPosition) {
        this.hasGpsPosition = hasGpsPosition;
    }

    public void setIsRed(Boolean isRed) {
        this.isRed = isRed;
    }

    /**
     * No range check is made, so any Double, including null, is stored as given.
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setNextDay(boolean nextDay) {
        this.nextDay = nextDay;
    }

    public void setNotDeparted(Boolean notDeparted) {
        this.notDeparted = notDeparted;
    }

    public void setNumOfStops(String numOfStops) {
        this.numOfStops = numOfStops;
    }

    public void setSchArriveTime(String schArriveTime) {
        this.schArriveTime = schArriveTime;
    }

    public void setSchArriveTime24Hour(String schArriveTime24Hour) {
        this.schArriveTime24Hour = schArriveTime24Hour;
    }

    public void setSchDepartTime(String schDepartTime) {
        this.schDepartTime = schDepartTime;
    }

    public void setSchDepartTime24Hour(String schDepartTime24Hour) {
        this.schDepartTime24Hour = schDepartTime24Hour;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Stores any int; the meaning of each value is left to the code that sets and reads it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

}
