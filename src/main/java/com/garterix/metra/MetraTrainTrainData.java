/*
 * Plain holder for one train's departure from a station. It keeps the scheduled and estimated
 * departure times, the run state and the age as unparsed Strings, alongside two Boolean flags. The
 * accessors store and return values unchanged, with no validation or conversion.
 */
package com.garterix.metra;

public class MetraTrainTrainData {

    public String dateAge;
    public String departingStation;
    /**
     * Stored as text beside scheduledDepartureTime; nothing here computes the gap between the two,
     * which needs both values parsed first.
     */
    public String estimatedDepartureTime;
    /**
     * This flag and modified are boxed Booleans that read null until set; unboxing an unset flag
     * throws NullPointerException.
     */
    public Boolean duplicate;
    public String runState;
    public String scheduledDepartureTime;
    public String timeStamp;
    public String trainNumber;
    public Boolean modified;


    public String getDateAge() {
        return this.dateAge;
    }

    public String getDepartingStation() {
        return this.departingStation;
    }

    public Boolean getDuplicate() {
        return this.duplicate;
    }

    public String getEstimatedDepartureTime() {
        return this.estimatedDepartureTime;
    }

    public Boolean getModified() { return this.modified; }

    public String getRunState() {
        return this.runState;
    }

    public String getScheduledDepartureTime() {
        return this.scheduledDepartureTime;
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public String getTrainNumber() {
        return this.trainNumber;
    }

    public void setDateAge(String dateAge) {
        this.dateAge = dateAge;
    }

    public void setDepartingStation(String departingStation) {
        this.departingStation = departingStation;
    }

    public void setDuplicate(Boolean duplicate) {
        this.duplicate = duplicate;
    }

    public void setEstimatedDepartureTime(String estimatedDepartureTime) {
        this.estimatedDepartureTime = estimatedDepartureTime;
    }

    public void setModified(Boolean modified) {
        this.modified = modified;
    }

    public void setRunState(String runState) {
        this.runState = runState;
    }

    public void setScheduledDepartureTime(String scheduledDepartureTime) {
        this.scheduledDepartureTime = scheduledDepartureTime;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

}
