/*
 * Holds the five String values of one service alert, set and read through plain accessors with no
 * parsing or checks. Every field is null after the no-argument constructor until its setter runs.
 */
package com.jalnetix.jalnetix.misc;

public class CTAServiceAlertResults {

    public String alertName;
    public String alertSubject;
    public String priority;
    public String alertBrief;
    /**
     * CTAServiceAlertAdapter passes this through Html.fromHtml, so it may carry HTML markup.
     * alertSubject is set as plain text.
     */
    public String alertDetail;

    public CTAServiceAlertResults(){}

    public String getAlertBrief() {
        return alertBrief;
    }

    public String getAlertDetail() {
        return alertDetail;
    }

    public String getAlertName() {
        return alertName;
    }

    public String getAlertSubject() {
        return alertSubject;
    }

    public String getPriority() {
        return priority;
    }

    public void setAlertBrief(String alertBrief) {
        this.alertBrief = alertBrief;
    }

    public void setAlertDetail(String alertDetail) {
        this.alertDetail = alertDetail;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public void setAlertSubject(String alertSubject) {
        this.alertSubject = alertSubject;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

}
