/*
 * Mutable record for one realtime trip update: route, trip, start date and time, vehicle id and
 * label, and an ordered list of per-stop arrival and departure times kept in the nested class. The
 * stop list starts as an empty ArrayList, not null, so callers can add stops without creating a
 * list first.
 */
package com.jalnetix.jalnetix.metra;

import java.util.ArrayList;

public class MetraTripUpdateResult {
    public String routeId;
    public String startDate;
    public String startTime;
    public String tripId;
    public String vehicleId;
    public String vehicleLabel;

    /**
     * setStopTimes replaces this object with the caller's list, and getStopTimes hands out the
     * same list, so both sides share and change one list.
     */
    public ArrayList<MetraTripUpdateStopTimes> stopTimes = new ArrayList<>();

    public String getRouteId() {
        return routeId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Returns the live list, not a copy; adding or removing entries changes this result.
     */
    public ArrayList<MetraTripUpdateStopTimes> getStopTimes() {
        return stopTimes;
    }

    public String getTripId() {
        return tripId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleLabel() {
        return vehicleLabel;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTimes(ArrayList<MetraTripUpdateStopTimes> stopTimes) {
        this.stopTimes = stopTimes;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleLabel(String vehicleLabel) {
        this.vehicleLabel = vehicleLabel;
    }

    /**
     * Static nested class, so stop entries can be built without an enclosing trip update.
     */
    public static class MetraTripUpdateStopTimes {
        /**
         * Ints that default to 0, so a delay that was never set reads the same as a delay of zero.
         */
        public int arrivalDelay ;
        public int departureDelay ;
        /**
         * Stored as given; the class does not sort stopTimes by this value or check it for
         * duplicates.
         */
        public int stopSequence;
        /**
         * Times are kept as text, in whatever format the setter was given.
         */
        public String arrivalTime;
        public String departureTime;
        public String stopId;

        public int getArrivalDelay() {
            return arrivalDelay;
        }

        public String getArrivalTime() {
            return arrivalTime;
        }

        public int getDepartureDelay() {
            return departureDelay;
        }

        public String getDepartureTime() {
            return departureTime;
        }

        public String getStopId() {
            return stopId;
        }

        public int getStopSequence() {
            return stopSequence;
        }

        public void setArrivalDelay(int arrivalDelay) {
            this.arrivalDelay = arrivalDelay;
        }

        public void setArrivalTime(String arrivalTime) {
            this.arrivalTime = arrivalTime;
        }

        public void setDepartureDelay(int departureDelay) {
            this.departureDelay = departureDelay;
        }

        public void setDepartureTime(String departureTime) {
            this.departureTime = departureTime;
        }

        public void setStopId(String stopId) {
            this.stopId = stopId;
        }

        public void setStopSequence(int stopSequence) {
            this.stopSequence = stopSequence;
        }
    }
}
