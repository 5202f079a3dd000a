/*
 * Plain holder for one rail corridor's descriptive fields, read and written through matching
 * getters and setters with no checks or conversion.
 */
package com.garterix.metra;

public class MetraTrainCorridorResults {
    public String lookupName;
    public String corridorName;
    public String abbreviation;
    public String corridorGroup;
    /**
     * Boxed Boolean, so it is null until set; unboxing it directly into a boolean throws in that
     * case.
     */
    public Boolean shutDown;
    /**
     * Kept as a single String; nothing here splits it into individual trains.
     */
    public String trains;


    public String getAbbreviation() {
        return this.abbreviation;
    }

    public String getCorridorGroup() {
        return this.corridorGroup;
    }


    public String getCorridorName() {
        return this.corridorName;
    }

    public String getLookupName() {
        return this.lookupName;
    }

    public Boolean getShutDown() { return this.shutDown; }

    public String getTrains() {
        return this.trains;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setCorridorGroup(String corridorGroup) {
        this.corridorGroup = corridorGroup;
    }

    public void setCorridorName(String corridorName) {
        this.corridorName = corridorName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public void setShutDown(Boolean shutDown) { this.shutDown = shutDown; }

    public void setTrains(String trains) {
        this.trains = trains;
    }
}
