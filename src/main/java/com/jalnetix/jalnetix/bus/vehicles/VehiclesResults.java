/*
 * Plain holder for one vehicle report. VehiclesHandler creates one for each parsed vehicle
 * element, fills it through the setters, and callers read it back through the getters. Every value
 * stays the raw text of its XML element and is never parsed to a number here.
 */
package com.jalnetix.jalnetix.bus.vehicles;

public class VehiclesResults {

    /**
     * VehiclesHandler sets this to "-1", with latitude, longitude and heading "0", when the
     * response holds no vehicle elements; the other fields then stay null.
     */
    public String vehicleId;
    public String vehicleTime;
    public String vehicleLat;
    public String vehicleLon;
    public String vehicleHead;
    public String vehiclePid;
    public String vehiclePdist;
    public String vehicleRouteNum;

    public String vehicleDestination;
    /**
     * Stays null unless the report carried a dly element; any other field whose element was
     * missing is also null, since getElementText returns null then.
     */
    public String vehicleDelay;

    public String getVehicleDelay() {
        return vehicleDelay;
    }

    public String getVehicleDestination() {
        return vehicleDestination;
    }

    public String getVehicleHead() {
        return vehicleHead;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleLat() {
        return vehicleLat;
    }

    public String getVehicleLon() {
        return vehicleLon;
    }

    public String getVehiclePdist() {
        return vehiclePdist;
    }

    public String getVehiclePid() {
        return vehiclePid;
    }

    public String getVehicleRouteNum() {
        return vehicleRouteNum;
    }

    public String getVehicleTime() {
        return vehicleTime;
    }


    public void setVehicleDelay(String vehicleDelay) {
        this.vehicleDelay = vehicleDelay;
    }

    public void setVehicleDestination(String vehicleDestination) {
        this.vehicleDestination = vehicleDestination;
    }

    public void setVehicleHead(String vehicleHead) {
        this.vehicleHead = vehicleHead;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleLat(String vehicleLat) {
        this.vehicleLat = vehicleLat;
    }

    public void setVehicleLon(String vehicleLon) {
        this.vehicleLon = vehicleLon;
    }

    public void setVehiclePdist(String vehiclePdist) {
        this.vehiclePdist = vehiclePdist;
    }

    public void setVehiclePid(String vehiclePid) {
        this.vehiclePid = vehiclePid;
    }

    public void setVehicleRouteNum(String vehicleRouteNum) {
        this.vehicleRouteNum = vehicleRouteNum;
    }

    public void setVehicleTime(String vehicleTime) {
        this.vehicleTime = vehicleTime;
    }

}
