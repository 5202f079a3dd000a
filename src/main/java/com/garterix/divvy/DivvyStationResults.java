/*
 * Holds one bike-share station's static details (name, coordinates, capacity, type) together with
 * its live counts and status, and hands its location to the map clustering library through
 * getPosition. Instances start empty and are filled by setters in two passes: descriptive fields
 * first, then the live counts once a matching status record is found. The count fields are boxed
 * Integers, so they stay null until that second pass sets them. Capacity and lastReported are
 * primitives and read 0 until set.
 */
package com.garterix.divvy;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class DivvyStationResults implements ClusterItem {

    /**
     * Key used to pair this station with its live status record; the match uses String.equals, so
     * case and whitespace must agree exactly.
     */
    public String stationId;
    public String name;

    public double latitude;
    public double longitude;

    /**
     * Boxed so that a station that never received a status record reads null rather than 0, which
     * keeps it distinguishable from one reporting zero.
     */
    public Integer returning;
    public Integer renting;
    public Integer installed;
    public String stationStatus;
    public int capacity;
    /**
     * Held as a plain int because it is filled through an int accessor; no conversion to a time
     * type happens here.
     */
    public int lastReported;
    public Integer numOfDocksAvailable;
    public Integer numOfEbikesAvailable;
    public Integer numOfBikesDisabled;
    public Integer numOfDocksDisabled;
    public Integer numOfBikesAvailable;
    public Integer numOfScootersAvailable;
    public String stationType;

    public int getCapacity() {
        return this.capacity;
    }

    public Integer getInstalled() {
        return this.installed;
    }

    public int getLastReported() {
        return this.lastReported;
    }

    public double getLatitude(){ return this.latitude; }

    public double getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    public Integer getNumOfBikesAvailable() {
        return this.numOfBikesAvailable;
    }

    public Integer getNumOfBikesDisabled() { return this.numOfBikesDisabled; }

    public Integer getNumOfDocksAvailable() {
        return this.numOfDocksAvailable;
    }

    public Integer getNumOfDocksDisabled() {
        return this.numOfDocksDisabled;
    }

    public Integer getNumOfEbikesAvailable() {
        return this.numOfEbikesAvailable;
    }

    public Integer getNumOfScootersAvailable() {
        return this.numOfScootersAvailable;
    }

    /**
     * Builds a new LatLng from the current latitude and longitude on every call, so a change made
     * through the setters shows up the next time the clustering library asks for the position.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public Integer getRenting() { return this.renting; }

    public Integer getReturning() {
        return this.returning;
    }

    public String getStationId() {
        return this.stationId;
    }

    public String getStationStatus() {
        return this.stationStatus;
    }

    public String getStationType() {
        return this.stationType;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setInstalled(Integer installed) {
        this.installed = installed;
    }

    public void setLastReported(int lastReported) {
        this.lastReported = lastReported;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumOfBikesAvailable(Integer numOfBikesAvailable) {
        this.numOfBikesAvailable = numOfBikesAvailable;
    }

    public void setNumOfBikesDisabled(Integer numOfBikesDisabled) {
        this.numOfBikesDisabled = numOfBikesDisabled;
    }

    public void setNumOfDocksAvailable(Integer numOfDocksAvailable) {
        this.numOfDocksAvailable = numOfDocksAvailable;
    }

    public void setNumOfDocksDisabled(Integer numOfDocksDisabled) {
        this.numOfDocksDisabled = numOfDocksDisabled;
    }

    public void setNumOfEbikesAvailable(Integer numOfEbikesAvailable) {
        this.numOfEbikesAvailable = numOfEbikesAvailable;
    }

    public void setNumOfScootersAvailable(Integer numOfScootersAvailable) {
        this.numOfScootersAvailable = numOfScootersAvailable;
    }

    public void setRenting(Integer renting) {
        this.renting = renting;
    }

    public void setReturning(Integer returning) {
        this.returning = returning;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationStatus(String stationStatus) {
        this.stationStatus = stationStatus;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    /**
     * Adds standard and electric bike counts, so 3 bikes and 2 e-bikes give 5; scooters are not
     * counted. Both fields are unboxed here, so if either is still null, as for a station that got
     * no status record, the call throws NullPointerException.
     */
    public int totalBikesAvailable() {
        return this.numOfBikesAvailable + this.numOfEbikesAvailable;
    }
}
