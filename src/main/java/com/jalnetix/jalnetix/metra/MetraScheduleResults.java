package com.jalnetix.jalnetix.metra;

/**
 * This class represents the Metra schedule results
 */
public class MetraScheduleResults {

    // Instantiate variables
    public String stationName;
    /**
     * Plain holder for one schedule stop, stored as given. stationId must be non-null because
     * MetraScheduleAdapter lowercases it into the station image URL. arrivalTime is shown
     * unparsed.
     */
    public String stationId;
    public String arrivalTime;

    /*
      Getter for arrivalTime
      @return String for arrivalTime
     */
    public String getArrivalTime() {

        return arrivalTime;
    }

    /*
      Getter for stationId
      @return String for stationId
     */
    public String getStationId() {

        return stationId;
    }

    /*
      Getter for stationName
      @return String for stationName
     */
    public String getStationName() {

        return stationName;
    }

    /*
      Setter for arrivalTime
      @param arrivalTime Value to be set
     */
    public void setArrivalTime(String arrivalTime) {

        this.arrivalTime = arrivalTime;
    }

    /*
      Setter for stationId
      @param stationId Value to be set
     */
    public void setStationId(String stationId) {

        this.stationId = stationId;
    }

    /*
      Setter for stationName
      @param stationName Value to be set
     */
    public void setStationName(String stationName) {

        this.stationName = stationName;
    }
}
