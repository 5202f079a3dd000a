package com.jalnetix.jalnetix.metra;

/**
 * This class represents the Metra PubNub alerts result
 */
public class MetraPubNubAlertsResult {

    // Instantiate variables
    public String alertEnd;
    /**
     * Plain holder for one alert. Every field is a public String, null until set, and the
     * accessors add no checks.
     */
    public String alertStart;
    public String description;
    public String id;
    public String header;
    public String tripId;
    public String routeId;
    public String routeStartTime;
    public String routeStartDate;

    /*
      Getter for alertEnd
      @return String for alertEnd
     */
    public String getAlertEnd() {

        return alertEnd;
    }

    /*
      Getter for alertStart
      @return String for alertStart
     */
    public String getAlertStart() {

        // alertStart and alertEnd are not parsed or compared, so nothing ensures the start comes
        // before the end.
        return alertStart;
    }

    /*
      Getter for description
      @return String for description
     */
    public String getDescription() {

        return description;
    }

    /*
      Getter for header
      @return String for header
     */
    public String getHeader() {

        return header;
    }

    /*
      Getter for id
      @return String for id
     */
    public String getId() {

        // id is text here, unlike the int id in MetraPositionsResult.
        return id;
    }

    /*
      Getter for routeId
      @return String for routeId
     */
    public String getRouteId() {

        return routeId;
    }

    /*
      Getter for routeStartDate
      @return String for routeStartDate
     */
    public String getRouteStartDate() {

        return routeStartDate;
    }

    /*
      Getter for routeStartTime
      @return String for routeStartTime
     */
    public String getRouteStartTime() {

        return routeStartTime;
    }

    /*
      Getter for tripId
      @return String for tripId
     */
    public String getTripId() {

        return tripId;
    }

    /*
      Setter for alertEnd
      @param alertEnd Value to be set
     */
    public void setAlertEnd(String alertEnd) {

        this.alertEnd = alertEnd;
    }

    /*
      Setter for alertStart
      @param alertStart Value to be set
     */
    public void setAlertStart(String alertStart) {

        this.alertStart = alertStart;
    }

    /*
      Setter for description
      @param description Value to be set
     */
    public void setDescription(String description) {

        this.description = description;
    }

    /*
      Setter for header
      @param header Value to be set
     */
    public void setHeader(String header) {

        this.header = header;
    }

    /*
      Setter for id
      @param id Value to be set
     */
    public void setId(String id) {

        this.id = id;
    }

    /*
      Setter for routeId
      @param routeId Value to be set
     */
    public void setRouteId(String routeId) {

        this.routeId = routeId;
    }

    /*
      Setter for routeStartDate
      @param routeStartDate Value to be set
     */
    public void setRouteStartDate(String routeStartDate) {

        this.routeStartDate = routeStartDate;
    }

    /*
      Setter for routeStartTime
      @param routeStartTime Value to be set
     */
    public void setRouteStartTime(String routeStartTime) {

        this.routeStartTime = routeStartTime;
    }

    /*
      Setter for tripId
      @param tripId Value to be set
     */
    public void setTripId(String tripId) {

        this.tripId = tripId;
    }

}
