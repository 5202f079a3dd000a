/*
 * Holds one bus arrival at a stop as plain strings: the scheduled and predicted clock times, each
 * with its AM/PM period in a separate field, plus a countdown, a destination and a cancelled flag.
 * Because it extends PaceStopTimeResults, each crossing also carries its own error message, which
 * the stop-times adapter checks before anything else.
 */
package com.jalnetix.jalnetix.pace.stoptimes;

public class PaceCrossingResults extends PaceStopTimeResults {

    /**
     * Every text field starts as "N/A" rather than null. The stop-times adapter joins each time
     * with its period and parses the result as "hh:mm a". It treats a predictionTime of the
     * literal "null" as a scheduled-only trip.
     */
    public String scheduledTime = "N/A", scheduledPeriod = "N/A",
            predictionTime = "N/A", predictionPeriod = "N/A", countdown = "N/A", destination = "N/A";
    /**
     * False by default. When true and a prediction exists, the row reads Cancelled instead of a
     * delay or early figure.
     */
    public boolean cancelled;
    
    // Getters
    public String getScheduledTime() {
        return scheduledTime;
    }

    public String getScheduledPeriod() {
        return scheduledPeriod;
    }

    public String getPredictionTime() {
        return predictionTime;
    }

    public String getPredictionPeriod() {
        return predictionPeriod;
    }

    public String getCountdown() {
        return countdown;
    }

    public String getDestination() {
        return destination;
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
    
    // Setters
    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public void setScheduledPeriod(String scheduledPeriod) {
        this.scheduledPeriod = scheduledPeriod;
    }

    public void setPredictionTime(String predictionTime) {
        this.predictionTime = predictionTime;
    }

    public void setPredictionPeriod(String predictionPeriod) {
        this.predictionPeriod = predictionPeriod;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
