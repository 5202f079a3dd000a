/*
 * Holds seven String values for one point of a pattern, with plain accessors and no conversion.
 * Each field is null until set. sequence and pDist stay text, so ordering points by them as
 * strings would put "10" before "9".
 */
package com.jalnetix.jalnetix.misc;

public class PatternPointResults {

    public String sequence;
    public String pDist;
    public String type;
    public String stopId;
    public String lat;
    public String lon;
    public String stopName;

    public PatternPointResults(){}

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getSequence() {
        return sequence;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public String getType() {
        return type;
    }

    /**
     * The accessor names keep the field's lowercase p, as getpDist and setpDist.
     */
    public String getpDist() {
        return pDist;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setpDist(String pDist) {
        this.pDist = pDist;
    }

}
