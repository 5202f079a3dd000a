/*
 * Holds the details of one Metra trip: the line's id, delay id and name, plus the depart and
 * arrive stations with their ids, names and zone ids. Every field is public and has a matching
 * getter and setter that read or write it with no checks. Callers can therefore go through either
 * the field or the accessor and get the same value. Each field stays null until something sets it.
 */
package com.jalnetix.jalnetix.helpers;

public class MetraActivityHelper {
    public String metraLineId;
    public String metraLineDelayId;
    public String metraLineName;
    public String departStationId;
    public String departStationName;
    public String arriveStationId;
    public String arriveStationName;
    /**
     * Nothing here ties a zone id to its station id or name, so callers must set them together to
     * keep a trip consistent.
     */
    public String departZoneId;
    public String arriveZoneId;

    public String getArriveStationId() {
        return arriveStationId;
    }

    public String getArriveStationName() {
        return arriveStationName;
    }

    public String getArriveZoneId() {
        return arriveZoneId;
    }

    public String getDepartStationId() {
        return departStationId;
    }

    public String getDepartStationName() {
        return departStationName;
    }

    public String getDepartZoneId() {
        return departZoneId;
    }

    public String getMetraLineDelayId() {
        return metraLineDelayId;
    }

    public String getMetraLineId() {
        return metraLineId;
    }

    public String getMetraLineName() {
        return metraLineName;
    }

    public void setArriveStationId(String arriveStationId) {
        this.arriveStationId = arriveStationId;
    }

    public void setArriveStationName(String arriveStationName) {
        this.arriveStationName = arriveStationName;
    }

    public void setArriveZoneId(String arriveZoneId) {
        this.arriveZoneId = arriveZoneId;
    }

    public void setDepartStationId(String departStationId) {
        this.departStationId = departStationId;
    }

    public void setDepartStationName(String departStationName) {
        this.departStationName = departStationName;
    }

    public void setDepartZoneId(String departZoneId) {
        this.departZoneId = departZoneId;
    }

    public void setMetraLineDelayId(String metraLineDelayId) {
        this.metraLineDelayId = metraLineDelayId;
    }

    public void setMetraLineId(String metraLineId) {
        this.metraLineId = metraLineId;
    }

    public void setMetraLineName(String metraLineName) {
        this.metraLineName = metraLineName;
    }
}
