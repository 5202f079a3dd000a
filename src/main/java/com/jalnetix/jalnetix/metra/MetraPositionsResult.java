package com.jalnetix.jalnetix.metra;

/**
 * This class represents the Metra positions result
 */
public class MetraPositionsResult {

    //Instantiate variables
    public int id;
    /**
     * Plain holder for one vehicle position entry. Fields are public, the accessors add no checks,
     * id defaults to 0 and deleted to false.
     */
    public boolean deleted;
    public String tripUpdate;
    public String alert;
    public String tripId;
    /**
     * Trip start time and date are kept as text with no format enforced.
     */
    public String tripStartTime;
    public String tripStartDate;
    public String tripRouteId;
    public String tripDirectionId;
    public String vehicleId;
    public String vehicleLabel;
    /**
     * Position, bearing and timestamp are strings; nothing here parses them or checks their
     * ranges.
     */
    public String positionLat;
    public String positionLon;
    public String bearing;
    public String timestamp;

    /*
      Getter for alert
      @return String for alert
     */
    public String getAlert() {

        return alert;
    }

    /*
      Getter for bearing
      @return String for bearing
     */
    public String getBearing() {

        return bearing;
    }

    /*
      Getter for id
      @return int for id
     */
    public int getId() {

        return id;
    }

    /*
      Getter for positionLat
      @return String for positionLat
     */
    public String getPositionLat() {

        return positionLat;
    }

    /*
      Getter for positionLon
      @return String for positionLon
     */
    public String getPositionLon() {

        return positionLon;
    }

    /*
      Getter for timestamp
      @return String for timestamp
     */
    public String getTimestamp() {

        return timestamp;
    }

    /*
      Getter for tripDirectionId
      @return String for tripDirectionId
     */
    public String getTripDirectionId() {

        return tripDirectionId;
    }

    /*
      Getter for tripId
      @return String for tripId
     */
    public String getTripId() {

        return tripId;
    }

    /*
      Getter for tripRouteId
      @return String for tripRouteId
     */
    public String getTripRouteId() {

        return tripRouteId;
    }

    /*
      Getter for tripStartTime
      @return String for tripStartTime
     */
    public String getTripStartTime() {

        return tripStartTime;
    }

    /*
      Getter for tripUpdate
      @return String for tripUpdate
     */
    public String getTripUpdate() {

        return tripUpdate;
    }

    /*
      Getter for tripstartDate
      @return String for tripstartDate
     */
    public String getTripstartDate() {

        // The accessor pair for tripStartDate is spelled getTripstartDate and setTripstartDate,
        // with a lowercase s.
        return tripStartDate;
    }

    /*
      Getter for vehicleId
      @return String for vehicleId
     */
    public String getVehicleId() {

        return vehicleId;
    }

    /*
      Getter for vehicleLabel
      @return String for vehicleLabel
     */
    public String getVehicleLabel() {

        return vehicleLabel;
    }

    /*
      Getter for deleted
      @return Boolean for deleted
     */
    public boolean isDeleted() {

        return deleted;
    }

    /*
      Setter for alert
      @param alert Value to be set
     */
    public void setAlert(String alert) {

        this.alert = alert;
    }

    /*
      Setter for bearing
      @param bearing Value to be set
     */
    public void setBearing(String bearing) {

        this.bearing = bearing;
    }

    /*
      Setter for deleted
      @param deleted Value to be set
     */
    public void setDeleted(boolean deleted) {

        this.deleted = deleted;
    }

    /*
      Setter for id
      @param id Value to be set
     */
    public void setId(int id) {

        this.id = id;
    }

    /*
      Setter for positionLat
      @param positionLat Value to be set
     */
    public void setPositionLat(String positionLat) {

        this.positionLat = positionLat;
    }

    /*
      Setter for positionLon
      @param positionLon Value to be set
     */
    public void setPositionLon(String positionLon) {

        this.positionLon = positionLon;
    }

    /*
      Setter for timestamp
      @param timestamp Value to be set
     */
    public void setTimestamp(String timestamp) {

        this.timestamp = timestamp;
    }

    /*
      Setter for tripDirectionId
      @param tripDirectionId Value to be set
     */
    public void setTripDirectionId(String tripDirectionId) {

        this.tripDirectionId = tripDirectionId;
    }

    /*
      Setter for tripId
      @param tripId Value to be set
     */
    public void setTripId(String tripId) {

        this.tripId = tripId;
    }

    /*
      Setter for tripRouteId
      @param tripRouteId Value to be set
     */
    public void setTripRouteId(String tripRouteId) {

        this.tripRouteId = tripRouteId;
    }

    /*
      Setter for tripStartTime
      @param tripStartTime Value to be set
     */
    public void setTripStartTime(String tripStartTime) {

        this.tripStartTime = tripStartTime;
    }

    /*
      Setter for tripUpdate
      @param tripUpdate Value to be set
     */
    public void setTripUpdate(String tripUpdate) {

        this.tripUpdate = tripUpdate;
    }

    /*
      Setter for tripStartDate
      @param tripStartDate Value to be set
     */
    public void setTripstartDate(String tripStartDate) {

        this.tripStartDate = tripStartDate;
    }

    /*
      Setter for vehicleId
      @param vehicleId Value to be set
     */
    public void setVehicleId(String vehicleId) {

        this.vehicleId = vehicleId;
    }

    /*
      Setter for vehicleLabel
      @param vehicleLabel Value to be set
     */
    public void setVehicleLabel(String vehicleLabel) {

        this.vehicleLabel = vehicleLabel;
    }
}
