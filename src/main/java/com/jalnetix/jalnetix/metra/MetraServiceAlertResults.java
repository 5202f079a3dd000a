/*
 * Mutable record for one service alert: its title, body, time text, line id and tweet id, plus two
 * flags that mark whether it is a Metra alert or a Twitter alert. The boxed flags start false;
 * metraLineId stays null until it is set.
 */
package com.jalnetix.jalnetix.metra;

public class MetraServiceAlertResults {

    public Boolean metraFlag = false;
    public Boolean twitterFlag = false;
    public long twitterId;
    public String alertTitle = "";
    public String alertBody = "";
    public String alertTime = "";
    public String metraLineId;

    public String getAlertBody() {
        return alertBody;
    }

    public String getAlertTime() {
        return alertTime;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getMetraLineId() {
        return metraLineId;
    }

    public long getTwitterId() {
        return twitterId;
    }

    public Boolean isMetra() {
        return metraFlag;
    }

    public Boolean isTwitter() {
        return twitterFlag;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public void setMetraLineId(String metraLineId) {
        this.metraLineId = metraLineId;
    }

    public void setTwitterId(long twitterId) {
        this.twitterId = twitterId;
    }

    /**
     * The overload that takes an argument is the setter; the no-argument isMetra reads the flag.
     */
    public void isMetra(Boolean isMetra) {
        this.metraFlag = isMetra;
    }

    /**
     * Also a setter, despite the "is" name; the no-argument isTwitter is the getter.
     */
    public void isTwitter(Boolean isTwitter) {
        this.twitterFlag = isTwitter;
    }
}
