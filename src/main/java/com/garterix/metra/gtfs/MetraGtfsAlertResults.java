/*
 * Holds one service alert parsed from the feed, with every value kept as a string.
 * MetraGtfsFeed.getAlerts creates one per feed entry and fills it through the setters; the public
 * fields and plain accessors read and write the same storage. The five id fields start as empty
 * strings, so an entity without those keys reads as "" rather than null. The other fields stay
 * null until a value is found.
 */
package com.garterix.metra.gtfs;

public class MetraGtfsAlertResults {
    public String description;
    public String header;
    public String id;
    /**
     * Set to the first href value found in the description text when there is one; otherwise it
     * can stay null.
     */
    public String url;
    /**
     * Holds text from formatTime, "N/A" when the "low" value could not be parsed, or null when the
     * feed gave no "low" key; startTime follows the same rule.
     */
    public String endTime;
    public String startTime;
    /**
     * The empty-string defaults let callers compare or concatenate these ids without a null check
     * when the informed entity omits them.
     */
    public String agencyId = "";
    public String routeId = "";
    public String stopId = "";
    public String tripId = "";
    /**
     * Comes from the route_id inside the entity's trip object, while routeId comes from the entity
     * itself, so the two can differ or only one can be set.
     */
    public String triprouteId = "";
    /**
     * Unlike the id fields this has no default, so it is null when route_type is absent or JSON
     * null.
     */
    public String routeType;

    public String getAgencyId() {
        return agencyId;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHeader() {
        return header;
    }

    public String getId() {
        return id;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteType() {
        return routeType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopId() {
        return stopId;
    }

    public String getTripId() {
        return tripId;
    }

    public String getTriprouteId() {
        return triprouteId;
    }

    public String getUrl() {
        return url;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTriprouteId(String triprouteId) {
        this.triprouteId = triprouteId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
