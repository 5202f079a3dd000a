/*
 * Plain data holder for one notification schedule: seven weekday flags, start and end times as
 * text, an enabled flag, and line, day and trains strings. Each field has a getter and setter with
 * no checks. NotificationScheduleAdapter turns one instance into one list row.
 */
package com.jalnetix.jalnetix.messaging;

public class NotificationScheduleResults {

    /**
     * NotificationScheduleAdapter lists each true flag in Monday-to-Sunday order and needs at
     * least one to be true to draw the row.
     */
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    public boolean sunday;
    /**
     * Read by NotificationScheduleAdapter through Joda LocalTime, so it must be a time-of-day
     * string Joda can parse, such as "07:30"; endTime below follows the same rule.
     */
    public String startTime;
    public String endTime;
    /**
     * Decides whether the schedule row reads "Enabled" or "Disabled".
     */
    public boolean enabled;
    public String line;
    public String day;
    public String trains;

    public String getDay() {
        return day;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLine() {
        return line;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTrains() {
        return trains;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFriday() {
        return friday;
    }

    public boolean isMonday() {
        return monday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public void setTrains(String trains) {
        this.trains = trains;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

}
