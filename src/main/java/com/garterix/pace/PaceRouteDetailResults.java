/*
 * Carries the details of one route as plain strings: served communities, connecting routes of
 * three kinds, fare type, operator, operating pattern, landmarks, and map and schedule references.
 * None of the fields has a default, so each stays null until its setter runs or the public field
 * is written. Setters only assign, with no trimming, parsing or validation, so values come back
 * exactly as stored.
 */
package com.garterix.pace;

public class PaceRouteDetailResults {
    public String communities;
    /**
     * Each connecting-route field is a single string rather than a list, and any separators inside
     * it are kept as given.
     */
    public String connectingCtaBusRoutes;
    public String connectingCtaTrainMetraRoutes;
    public String connectingPaceRoutes;
    public String description;
    public String fareType;
    /**
     * The front and back schedule fields are independent, so either one can be set while the other
     * stays null.
     */
    public String fullScheduleBack;
    public String fullScheduleFront;
    /**
     * Stored as text, so no date parsing or format check happens here.
     */
    public String inServiceSince;
    /**
     * The interactive and printable map and schedule fields are four separate strings, and setting
     * one does not fill any other.
     */
    public String interactiveMap;
    public String interactiveSchedule;
    /**
     * The field name keeps its capital M, so the accessors are getLandMarks and setLandMarks.
     */
    public String landMarks;
    public String operatedBy;
    /**
     * This is distinct from operatedBy; the two are stored and read separately.
     */
    public String operates;
    public String printableMap;
    public String printableSchedule;

    public String getCommunities() {
        return communities;
    }

    public String getConnectingCtaBusRoutes() {
        return connectingCtaBusRoutes;
    }

    public String getConnectingCtaTrainMetraRoutes() {
        return connectingCtaTrainMetraRoutes;
    }

    public String getConnectingPaceRoutes() {
        return connectingPaceRoutes;
    }

    public String getDescription() {
        return description;
    }

    public String getFareType() {
        return fareType;
    }

    public String getFullScheduleBack() {
        return fullScheduleBack;
    }

    public String getFullScheduleFront() {
        return fullScheduleFront;
    }

    public String getInServiceSince() {
        return inServiceSince;
    }

    public String getInteractiveMap() {
        return interactiveMap;
    }

    public String getInteractiveSchedule() {
        return interactiveSchedule;
    }

    public String getLandMarks() {
        return landMarks;
    }

    public String getOperatedBy() {
        return operatedBy;
    }

    public String getOperates() {
        return operates;
    }

    public String getPrintableMap() {
        return printableMap;
    }

    public String getPrintableSchedule() {
        return printableSchedule;
    }

    public void setCommunities(String communities) {
        this.communities = communities;
    }

    public void setConnectingCtaBusRoutes(String connectingCtaBusRoutes) {
        this.connectingCtaBusRoutes = connectingCtaBusRoutes;
    }

    public void setConnectingCtaTrainMetraRoutes(String connectingCtaTrainMetraRoutes) {
        this.connectingCtaTrainMetraRoutes = connectingCtaTrainMetraRoutes;
    }

    public void setConnectingPaceRoutes(String connectingPaceRoutes) {
        this.connectingPaceRoutes = connectingPaceRoutes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFareType(String fareType) {
        this.fareType = fareType;
    }

    public void setFullScheduleBack(String fullScheduleBack) {
        this.fullScheduleBack = fullScheduleBack;
    }

    public void setFullScheduleFront(String fullScheduleFront) {
        this.fullScheduleFront = fullScheduleFront;
    }

    public void setInServiceSince(String inServiceSince) {
        this.inServiceSince = inServiceSince;
    }

    public void setInteractiveMap(String interactiveMap) {
        this.interactiveMap = interactiveMap;
    }

    public void setInteractiveSchedule(String interactiveSchedule) {
        this.interactiveSchedule = interactiveSchedule;
    }

    public void setLandMarks(String landMarks) {
        this.landMarks = landMarks;
    }

    public void setOperatedBy(String operatedBy) {
        this.operatedBy = operatedBy;
    }

    public void setOperates(String operates) {
        this.operates = operates;
    }

    public void setPrintableMap(String printableMap) {
        this.printableMap = printableMap;
    }

    public void setPrintableSchedule(String printableSchedule) {
        this.printableSchedule = printableSchedule;
    }

}
