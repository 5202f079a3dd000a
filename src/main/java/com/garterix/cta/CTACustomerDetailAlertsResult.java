/*
 * Holds the whole response of the alerts feed: its header text values and the list of parsed
 * alerts.
 */
package com.garterix.cta;

import java.util.ArrayList;

public class CTACustomerDetailAlertsResult {

    public String timeStamp;
    public String errorCode;
    public String errorMessage;

    /**
     * Starts as an empty list so a failed request still gives callers a list to iterate rather
     * than null; setAlertList swaps in the parsed one.
     */
    public ArrayList<CTACustomerDetailAlertResult> alertList = new ArrayList<CTACustomerDetailAlertResult>();

    public CTACustomerDetailAlertsResult(){


    }

    public ArrayList<CTACustomerDetailAlertResult> getAlertList(){
        return this.alertList;
    }

    public String getErrorMessage(){
        return this.errorMessage;
    }

    public void setAlertList(ArrayList<CTACustomerDetailAlertResult> alertList){
        this.alertList = alertList;
    }

    public void setErrorCode(String errorCode){
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage){
        this.errorMessage = errorMessage;
    }

    public void setTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }
}
