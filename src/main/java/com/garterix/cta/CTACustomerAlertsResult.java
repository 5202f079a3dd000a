/*
 * Plain holder for the route status that CTACustomerAlerts.getRouteAlerts reads from the routes
 * feed. Every value is the raw text of its XML element, "" when that element was absent, and null
 * when the request failed before the value was set.
 */
package com.garterix.cta;

public class CTACustomerAlertsResult {

    public CTACustomerAlertsResult(){

        // Starts at "0", so a result whose request failed before the feed's ErrorCode was read
        // still reports "0".
        setErrorCode("0");

    }

    /**
     * The fields are public as well as reachable through the getters and setters, which only read
     * and write them with no check or conversion.
     */
    public String timeStamp;
    public String errorCode;
    public String errorMessage;
    public String routeName;
    /**
     * Route and status colors stay as the text the feed sends; nothing here parses them.
     */
    public String routeColorCode;
    public String routeTextColor;
    public String serviceId;
    public String routeURL;
    public String routeStatus;
    public String routeStatusColor;

    public String getErrorCode(){

        return errorCode;

    }

    public String getErrorMessage(){

        return errorMessage;

    }

    public String getRouteColorCode(){

        return routeColorCode;

    }

    public String getRouteName(){

        return routeName;

    }

    public String getRouteStatus(){

        return routeStatus;

    }

    public String getRouteStatusColor(){

        return routeStatusColor;

    }

    public String getRouteTextColor(){

        return routeTextColor;

    }

    public String getRouteURL(){

        return routeURL;

    }

    public String getServiceId(){

        return serviceId;

    }

    public String getTimeStamp(){

        return timeStamp;

    }

    public void setErrorCode(String errorCode){

        this.errorCode = errorCode;

    }

    public void setErrorMessage(String errorMessage){

        this.errorMessage = errorMessage;

    }

    public void setRouteColorCode(String routeColorCode){

        this.routeColorCode = routeColorCode;

    }

    public void setRouteName(String routeName){

        this.routeName = routeName;

    }

    public void setRouteStatus(String routeStatus){

        this.routeStatus = routeStatus;

    }

    public void setRouteStatusColor(String routeStatusColor){

        this.routeStatusColor = routeStatusColor;

    }

    public void setRouteTextColor(String routeTextColor){

        this.routeTextColor = routeTextColor;

    }

    public void setRouteURL(String routeURL){

        this.routeURL = routeURL;

    }

    public void setServiceId(String serviceId){

        this.serviceId = serviceId;

    }

    public void setTimeStamp(String timeStamp){

        this.timeStamp = timeStamp;

    }

}
