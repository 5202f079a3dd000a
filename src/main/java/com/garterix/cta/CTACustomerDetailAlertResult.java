/*
 * Holds one alert that CTACustomerAlerts.getDetailedAlerts parses from an Alert element, together
 * with its impacted services. Every scalar value is the raw element text, or "" when the element
 * is missing; severity, event times and the TBD and MajorAlert values are kept as strings and
 * never converted. Only some fields have getters, so the rest are read through the public fields.
 */
package com.garterix.cta;

import java.util.ArrayList;

public class CTACustomerDetailAlertResult {

    public String alertId;
    public String headLine;
    public String shortDescription;
    public String fullDescription;
    /**
     * Kept as text, so parse it before comparing or sorting: as strings "10" sorts before "9".
     */
    public String severityScore;
    public String severityColor;
    public String severityCSS;
    public String impact;
    public String eventStart;
    public String eventEnd;
    public String tbd;
    public String majorAlert;
    public String alertUrl;
    /**
     * Null until setImpactedServiceList is called; getDetailedAlerts always calls it, passing an
     * empty list when the alert names no services.
     */
    public ArrayList<ImpactedServiceResult> impactedServiceList;

    public CTACustomerDetailAlertResult(){


    }

    public String getFullDescription(){
        return this.fullDescription;
    }
    public String getHeadLine(){
        return  this.headLine;
    }
    public String getImpact(){
        return this.impact;
    }
    public String getSeverityColor(){
        return this.severityColor;
    }
    public String getSeverityScore(){
        return this.severityScore;
    }

    public void setAlertId(String alertId){
        this.alertId = alertId;
    }
    public void setAlertUrl(String alertUrl){
        this.alertUrl = alertUrl;
    }
    public void setEventEnd(String eventEnd){
        this.eventEnd = eventEnd;
    }
    public void setEventStart(String eventStart){
        this.eventStart = eventStart;
    }
    public void setFullDescription(String fullDescription){
        this.fullDescription = fullDescription;
    }
    public void setHeadLine(String headLine){
        this.headLine = headLine;
    }
    public void setImpact(String impact){
        this.impact = impact;
    }
    public void setImpactedServiceList(ArrayList<ImpactedServiceResult> impactedServiceList){
        this.impactedServiceList = impactedServiceList;
    }
    public void setMajorAlert(String majorAlert){
        this.majorAlert = majorAlert;
    }
    public void setSeverityCSS(String severityCSS){
        this.severityCSS = severityCSS;
    }
    public void setSeverityColor(String severityColor){
        this.severityColor = severityColor;
    }
    public void setSeverityScore(String severityScore){
        this.severityScore = severityScore;
    }
    public void setShortDescription(String shortDescription){
        this.shortDescription = shortDescription;
    }
    public void setTbd(String tbd){
        this.tbd = tbd;
    }
}
