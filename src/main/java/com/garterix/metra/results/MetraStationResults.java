/*
 * Holds the details of one station as strings, plus a flag marking a failed lookup. Each setter
 * only assigns its field, so writing a public field directly has the same effect as calling the
 * setter. Every string field is null until it is set.
 */
package com.garterix.metra.results;

public class MetraStationResults {
    public String accessibility;
    public String address;
    public String agentHours;
    public String city;
    /**
     * This is a boxed Boolean that defaults to false. After setHasError(null), getHasError returns
     * null and unboxing it in a condition throws NullPointerException.
     */
    public Boolean hasError = false;
    public String line;
    public String parking;
    public String phone;
    public String photo;
    public String relatedWebsite;
    public String state;
    public String stationId;
    public String title;
    public String waitingRoomHours;
    /**
     * The zip code is kept as text, so leading zeros and any suffix survive unchanged.
     */
    public String zip;
    /**
     * The zone is a string as given, and no numeric comparison or range check happens here.
     */
    public String zone;

    public String getAccessibility() {
        return accessibility;
    }

    public String getAddress() {
        return address;
    }

    public String getAgentHours() {
        return agentHours;
    }

    public String getCity() {
        return city;
    }

    public Boolean getHasError() {
        return hasError;
    }

    public String getLine() {
        return line;
    }

    public String getParking() {
        return parking;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRelatedWebsite() {
        return relatedWebsite;
    }

    public String getState() {
        return state;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTitle() {
        return title;
    }

    public String getWaitingRoomHours() {
        return waitingRoomHours;
    }

    public String getZip() {
        return zip;
    }

    public String getZone() {
        return zone;
    }

    public void setAccessibility(String accessibility) {
        this.accessibility = accessibility;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAgentHours(String agentHours) {
        this.agentHours = agentHours;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * This accepts null, which replaces the false default.
     */
    public void setHasError(Boolean hasError) {
        this.hasError = hasError;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRelatedWebsite(String relatedWebsite) {
        this.relatedWebsite = relatedWebsite;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWaitingRoomHours(String waitingRoomHours) {
        this.waitingRoomHours = waitingRoomHours;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

}
