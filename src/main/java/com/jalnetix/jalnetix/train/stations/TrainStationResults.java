/*
 * Holds one station stop record: its stop and parent stop ids, direction, names, an accessibility
 * value, one string per line and the coordinates. Every field is public and mirrored by a plain
 * getter and setter, and all values, including the per-line values and coordinates, are kept as
 * strings with no parsing.
 */
package com.jalnetix.jalnetix.train.stations;

public class TrainStationResults {
    /**
     * TrainStationsAdapter searches this id and sends it as "STOP_ID"; a null here makes that
     * filter throw once a non-empty query is typed.
     */
    public String stopId;
    /**
     * Sent as "TRAIN_DIRECTION" when the stop is tapped.
     */
    public String directionId;
    /**
     * Shown as a row's second line, searched by the filter after the stop id, and sent as
     * "STOP_NAME".
     */
    public String stopName;
    /**
     * Shown as the row title; its leading number or first letter becomes the badge text, and a
     * name under three characters makes that step throw.
     */
    public String stationName;
    /**
     * Sent as the "STATION_NAME" extra in place of stationName.
     */
    public String stationDescName;
    public String parentStopId;
    public String ada;
    public String red;
    public String blue;
    public String green;
    public String brown;
    public String purple;
    public String purple_express;
    public String orange;
    public String pink;
    public String yellow;
    public String lat;
    public String lon;

    public String getAda() {
        return ada;
    }

    public String getBlue() {
        return blue;
    }

    public String getBrown() {
        return brown;
    }

    public String getDirectionId() {
        return directionId;
    }

    public String getGreen() {
        return green;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getOrange() {
        return orange;
    }

    public String getParentStopId() {
        return parentStopId;
    }

    public String getPink() {
        return pink;
    }

    public String getPurple() {
        return purple;
    }

    public String getPurple_express() {
        return purple_express;
    }

    public String getRed() {
        return red;
    }

    public String getStationDescName() {
        return stationDescName;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public String getYellow() {
        return yellow;
    }


    /**
     * Setters store the value unchanged, null included.
     */
    public void setAda(String ada) {
        this.ada = ada;
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }

    public void setBrown(String brown) {
        this.brown = brown;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setOrange(String orange) {
        this.orange = orange;
    }

    public void setParentStopId(String parentStopId) {
        this.parentStopId = parentStopId;
    }

    public void setPink(String pink) {
        this.pink = pink;
    }

    public void setPurple(String purple) {
        this.purple = purple;
    }

    public void setPurple_express(String purple_express) {
        this.purple_express = purple_express;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public void setStationDescName(String stationDescName) {
        this.stationDescName = stationDescName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setYellow(String yellow) {
        this.yellow = yellow;
    }
}
