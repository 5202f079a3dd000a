package com.jalnetix.jalnetix.metra;

/**
 * This class represents the MetraNotificationResults
 */
public class MetraNotificationResults {

    // Instantiate variables
    public String trainNumber;
    /**
     * Plain holder for one saved train notification. Fields are public, and the accessors store
     * and return values exactly as given, with no checks.
     */
    public String trainTripId;
    public String departureName;
    public String departureId;
    public String arrivalName;
    public String arrivalId;
    /**
     * departureTime is shown unparsed after "Departing" in the notifications list.
     */
    public String departureTime;
    public String routeName;
    public String routeId;
    /**
     * startMinutes is text, shown as "15 min before scheduled departure" when it holds "15". A
     * null prints "null".
     */
    public String startMinutes;
    /**
     * The day and option flags are Boolean wrappers and stay null until set.
     * MetraNotificationsAdapter unboxes each one in an if, so a row where any day, onlyDelays or
     * onlyChanges is null throws NullPointerException when drawn.
     */
    public Boolean monday;
    public Boolean tuesday;
    public Boolean wednesday;
    public Boolean thursday;
    public Boolean friday;
    public Boolean saturday;
    public Boolean sunday;
    public Boolean onlyDelays;
    public Boolean onlyChanges;
    /**
     * enabled is also a wrapper, so getEnabled returns null until setEnabled is called.
     */
    public Boolean enabled;
    /**
     * Coordinates are kept as strings; nothing here parses or range-checks them.
     */
    public String lat;
    public String lon;

    /*
      Getter for arrivalId
      @return String containing arrivalId
     */
    public String getArrivalId() {

        return arrivalId;

    }

    /*
      Getter for arrivalName
      @return String containing arrivalName
     */
    public String getArrivalName() {

        return arrivalName;

    }

    /*
      Getter for departureId
      @return String containing departureId
     */
    public String getDepartureId() {

        return departureId;

    }

    /*
      Getter for departureName
      @return String containing departureName
     */
    public String getDepartureName() {

        return departureName;

    }

    /*
      Getter for departureTime
      @return String containing departureTime
     */
    public String getDepartureTime() {

        return departureTime;

    }

    /*
      Getter for enabled
      @return Boolean containing enabled
     */
    public Boolean getEnabled() {

        return enabled;

    }

    /*
      Getter for friday
      @return Boolean for friday
     */
    public Boolean getFriday() {

        return friday;

    }

    /*
      Getter for lat
      @return String for lat
     */
    public String getLat() {

        return lat;

    }

    /*
      Getter for lon
      @return String for lon
     */
    public String getLon() {

        return lon;

    }

    /*
      Getter for monday
      @return Boolean for monday
     */
    public Boolean getMonday() {

        return monday;

    }

    /*
      Getter for onlyChanges
      @return Boolean for onlyChanges
     */
    public Boolean getOnlyChanges() {

        return onlyChanges;

    }

    /*
      Getter for onlyDelays
      @return Boolean for onlyDelays
     */
    public Boolean getOnlyDelays() {

        return onlyDelays;

    }

    /*
      Getter for routeId
      @return String for routeId
     */
    public String getRouteId() {

        return routeId;
    }

    /*
      Getter for routeName
      @return String for routeName
     */
    public String getRouteName() {

        return routeName;
    }

    /*
      Getter for saturday
      @return Boolean for saturday
     */
    public Boolean getSaturday() {

        return saturday;
    }

    /*
      Getter for startMinutes
      @return String for startMinutes
     */
    public String getStartMinutes() {

        return startMinutes;
    }

    /*
      Getter for sunday
      @return Boolean for sunday
     */
    public Boolean getSunday() {

        return sunday;
    }

    /*
      Getter for thursday
      @return Boolean for thursday
     */
    public Boolean getThursday() {

        return thursday;
    }

    /*
      Getter for trainNumber
      @return String for trainNumber
     */
    public String getTrainNumber() {

        return trainNumber;
    }

    /*
      Getter for trainTripId
      @return String for trainTripId
     */
    public String getTrainTripId() {

        return trainTripId;
    }

    /*
      Getter for tuesday
      @return Boolean for tuesday
     */
    public Boolean getTuesday() {

        return tuesday;
    }

    /*
      Getter for wednesday
      @return Boolean for wednesday
     */
    public Boolean getWednesday() {

        return wednesday;
    }

    /*
      Setter for arrivalId
      @param arrivalId arrivalId to be set
     */
    public void setArrivalId(String arrivalId) {

        this.arrivalId = arrivalId;
    }

    /*
      Setter for arrivalName
      @param arrivalName arrivalName to be set
     */
    public void setArrivalName(String arrivalName) {

        this.arrivalName = arrivalName;
    }

    /*
      Setter for departureId
      @param departureId departureId to be set
     */
    public void setDepartureId(String departureId) {

        this.departureId = departureId;
    }

    /*
      Setter for departureName
      @param departureName departureName to be set
     */
    public void setDepartureName(String departureName) {

        this.departureName = departureName;
    }

    /*
      Setter for departureTime
      @param departureTime departureTime to be set
     */
    public void setDepartureTime(String departureTime) {

        this.departureTime = departureTime;
    }

    /*
      Setter for enabled
      @param enabled enabled to be set
     */
    public void setEnabled(Boolean enabled) {

        this.enabled = enabled;
    }

    /*
      Setter for friday
      @param friday friday to be set
     */
    public void setFriday(Boolean friday) {

        this.friday = friday;
    }

    /*
      Setter for lat
      @param lat lat to be set
     */
    public void setLat(String lat) {

        this.lat = lat;
    }

    /*
      Setter for lon
      @param lon lon to be set
     */
    public void setLon(String lon) {

        this.lon = lon;
    }

    /*
      Setter for monday
      @param monday monday to be set
     */
    public void setMonday(Boolean monday) {

        this.monday = monday;
    }

    /*
      Setter for onlyChanges
      @param onlyChanges onlyChanges to be set
     */
    public void setOnlyChanges(Boolean onlyChanges) {

        this.onlyChanges = onlyChanges;
    }

    /*
      Setter for onlyDelays
      @param onlyDelays onlyDelays to be set
     */
    public void setOnlyDelays(Boolean onlyDelays) {

        this.onlyDelays = onlyDelays;
    }

    /*
      Setter for routeId
      @param routeId routeId to be set
     */
    public void setRouteId(String routeId) {

        this.routeId = routeId;
    }

    /*
      Setter for routeName
      @param routeName routeName to be set
     */
    public void setRouteName(String routeName) {

        this.routeName = routeName;
    }

    /*
      Setter for saturday
      @param saturday saturday to be set
     */
    public void setSaturday(Boolean saturday) {

        this.saturday = saturday;
    }

    /*
      Setter for startMinutes
      @param startMinutes startMinutes to be set
     */
    public void setStartMinutes(String startMinutes) {

        this.startMinutes = startMinutes;
    }

    /*
      Setter for sunday
      @param sunday sunday to be set
     */
    public void setSunday(Boolean sunday) {

        this.sunday = sunday;
    }

    /*
      Setter for thursday
      @param thursday thursday to be set
     */
    public void setThursday(Boolean thursday) {

        this.thursday = thursday;
    }

    /*
      Setter for trainNumber
      @param trainNumber trainNumber to be set
     */
    public void setTrainNumber(String trainNumber) {

        this.trainNumber = trainNumber;
    }

    /*
      Setter for trainTripId
      @param trainTripId trainTripId to be set
     */
    public void setTrainTripId(String trainTripId) {

        this.trainTripId = trainTripId;
    }

    /*
      Setter for tuesday
      @param tuesday tuesday to be set
     */
    public void setTuesday(Boolean tuesday) {

        this.tuesday = tuesday;
    }

    /*
      Setter for wednesday
      @param wednesday wednesday to be set
     */
    public void setWednesday(Boolean wednesday) {

        this.wednesday = wednesday;
    }
}
