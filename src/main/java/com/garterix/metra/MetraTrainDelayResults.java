/*
 * Plain holder for one train delay record. Every value, including the delay, the times and the
 * train number, is kept as an unparsed String and passed through the getters and setters
 * unchanged.
 */
package com.garterix.metra;

public class MetraTrainDelayResults {

    public String corridor;
    /**
     * Because this is a String, comparing two delays directly is textual; ordering or arithmetic
     * needs parsing first.
     */
    public String delayTime;
    public String lastUpdate;
    public String metraLine;
    public String timestamp;
    public String trainNum;


    public String getCorridor() {
        return this.corridor;
    }

    public String getDelayTime() {
        return this.delayTime;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public String getMetraLine() {
        return this.metraLine;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getTrainNum() {
        return this.trainNum;
    }

    public void setCorridor(String corridor) {
        this.corridor = corridor;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMetraLine(String metraLine) {
        this.metraLine = metraLine;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }
}
