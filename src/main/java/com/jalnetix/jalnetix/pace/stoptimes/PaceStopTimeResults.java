/*
 * Holds the result of one stop-times lookup: stop and direction IDs, the update time and its
 * period, and the list of crossings at that stop. Text fields default to "N/A" and errorMessage to
 * empty. A non-empty errorMessage marks a failed lookup. PaceCrossingResults extends this class,
 * so each crossing inherits these fields and gets its own empty list.
 */
package com.jalnetix.jalnetix.pace.stoptimes;

import java.util.ArrayList;

public class PaceStopTimeResults {

    public String stopId = "N/A", directionId = "N/A",
            updateTime = "N/A", updatePeriod = "N/A";
    public String errorMessage = "";  // Non-empty when an error occurred
    
    public ArrayList<PaceCrossingResults> crossings;
    
    public PaceStopTimeResults() {
        // Starting with an empty list means getCrossings is non-null until setCrossings replaces
        // the list, and setCrossings accepts null.
        this.crossings = new ArrayList<PaceCrossingResults>();
    }
    
    // Getters
    public String getStopId() {
        return stopId;
    }

    public String getDirectionId() {
        return directionId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdatePeriod() {
        return updatePeriod;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the live list rather than a copy, so callers' changes reach this object.
     */
    public ArrayList<PaceCrossingResults> getCrossings() {
        return crossings;
    }
    
    // Setters    
    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdatePeriod(String updatePeriod) {
        this.updatePeriod = updatePeriod;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setCrossings(ArrayList<PaceCrossingResults> crossings) {
        this.crossings = crossings;
    }
}
