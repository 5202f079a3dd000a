package com.garterix.metra;

/**
 * Plain holder for one train departure. The departure times, age and timestamp are unparsed
 * strings.
 */
public class MetraTrainTrainData {

    public String dateAge;
    public String departingStation;
    public String estimatedDepartureTime;
    /**
     * Both Boolean flags are boxed and start as null, so a check like if (getModified()) throws
     * until the setter has run.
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

    public void setDateAge(String str) {
        this.dateAge = str;
    }

    public void setDepartingStation(String str) {
        this.departingStation = str;
    }

    public void setDuplicate(Boolean bol) {
        this.duplicate = bol;
    }

    public void setEstimatedDepartureTime(String str) {
        this.estimatedDepartureTime = str;
    }

    public void setModified(Boolean bol) {
        this.modified = bol;
    }

    public void setRunState(String str) {
        this.runState = str;
    }

    public void setScheduledDepartureTime(String str) {
        this.scheduledDepartureTime = str;
    }

    public void setTimeStamp(String str) {
        this.timeStamp = str;
    }

    public void setTrainNumber(String str) {
        this.trainNumber = str;
    }

}
